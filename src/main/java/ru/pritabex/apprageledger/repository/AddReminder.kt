/*
 * Adds a reminder time for a user on the IO dispatcher. The time is checked first, then a Room
 * transaction does the permission and settings calls and the duplicate check. After that it either
 * inserts a new row or rewrites the stored row for that hour and minute. Any exception becomes a
 * failed Result instead of propagating.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.model.entity.Reminder

suspend fun AppRepository.addReminderTask(login: String, hour: Int, minute: Int): Result<Reminder> =
    withContext(Dispatchers.IO) {
        try {
            // Accepted times run from 0:00 to 23:59, so hour 24 or minute 60 fails here before any
            // transaction opens.
            if (hour !in 0..23 || minute !in 0..59) {
                return@withContext Result.failure(IllegalArgumentException("Некорректное время"))
            }
            // Throwing inside the block rolls back whatever the two helper calls wrote, so a
            // rejected duplicate leaves no partial changes.
            db.withTransaction {
                requireNotificationManagement(login)
                ensureNotificationSettings(login)
                val existing = db.notificationDao().getReminderByTime(login, hour, minute)
                // Only a row that is not deleted counts as a duplicate.
                if (existing != null && !existing.isDelete) {
                    throw IllegalStateException("Такое время уже есть")
                }
                val time = LocalDateTime.now()
                if (existing == null) {
                    val reminder = Reminder(
                        userLogin = login,
                        hour = hour,
                        minute = minute,
                        lastDate = time
                    )
                    val id = db.notificationDao().insertReminder(reminder)
                    // The insert returns the row id, which is copied onto the returned object so
                    // the caller gets the stored id.
                    Result.success(reminder.copy(id = id))
                } else {
                    // A deleted reminder at the same time is reused instead of inserting a new row
                    val updated = existing.copy(
                        isDelete = false,
                        lastDate = time
                    )
                    db.notificationDao().updateReminder(updated)
                    Result.success(updated)
                }
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
