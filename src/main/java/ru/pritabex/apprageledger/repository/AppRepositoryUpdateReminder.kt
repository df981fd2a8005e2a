/*
 * Checks the time before opening a transaction. It then loads the reminder, runs
 * requireNotificationManagement, rejects a time already held by another reminder of the same user,
 * and saves the copy. Any exception, including one thrown inside the transaction, is returned as
 * Result.failure.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

import androidx.room.withTransaction

import ru.pritabex.apprageledger.model.entity.Reminder

internal suspend fun AppRepository.updateReminderCatching(id: Long, hour: Int, minute: Int): Result<Reminder> =
    try {
        // Times such as 24:00 or 7:60 fail here without a database read.
        if (hour !in 0..23 || minute !in 0..59) {
            Result.failure(IllegalArgumentException("Некорректное время"))
        } else {
            db.withTransaction {
                val old = db.notificationDao().getReminder(id) ?: throw IllegalStateException("Напоминание не найдено")
                requireNotificationManagement(old.userLogin)
                db.notificationDao().getReminders(old.userLogin).forEach {
                    // The reminder's own id is skipped, so saving its current time again succeeds.
                    if (it.id != id && it.hour == hour && it.minute == minute) throw IllegalStateException("Такое время уже есть")
                }
                val updated = old.copy(hour = hour, minute = minute, lastDate = LocalDateTime.now())
                db.notificationDao().updateReminder(updated)
                Result.success(updated)
            }
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
