/*
 * Runs each data operation on the IO dispatcher, so callers can suspend on it from the main
 * thread. Adding and updating reminders go through task helpers that are given the repository
 * itself. Deleting, restoring and enabling reminders wrap their helpers in a Room transaction, so
 * their writes commit or roll back together. Notification state and user rows go straight to their
 * DAOs.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.NotificationState
import ru.pritabex.apprageledger.model.entity.Reminder
import ru.pritabex.apprageledger.model.entity.User

class AppRepository(
    private val db: AppDatabase
) {
    suspend fun addReminder(
        login: String,
        hour: Int,
        minute: Int
    ): Result<Reminder> = withContext(Dispatchers.IO) {
        // this@AppRepository names the repository, not the coroutine scope that withContext makes
        // the receiver here.
        addReminderTask(this@AppRepository, login, hour, minute)
    }

    suspend fun updateReminder(
        id: Long,
        hour: Int,
        minute: Int
    ): Result<Reminder> = withContext(Dispatchers.IO) {
        updateReminderTask(this@AppRepository, id, hour, minute)
    }

    suspend fun deleteReminder(id: Long): Boolean = withContext(Dispatchers.IO) {
        // withTransaction hands back the helper's Boolean once the transaction commits.
        db.withTransaction {
            deleteReminderTransaction(this@AppRepository, id)
        }
    }

    suspend fun restoreReminder(id: Long): Boolean = withContext(Dispatchers.IO) {
        db.withTransaction {
            restoreReminderTransaction(this@AppRepository, id)
        }
    }

    suspend fun setReminderEnabled(id: Long, enabled: Boolean): Boolean =
        withContext(Dispatchers.IO) {
            db.withTransaction {
                setReminderEnabledTransaction(this@AppRepository, id, enabled)
            }
        }

    suspend fun getActiveNotificationLogin(): String? = withContext(Dispatchers.IO) {
        // Null comes back both when no state row exists yet and when that row holds no login.
        db.notificationDao().getState()?.activeLogin
    }

    suspend fun setActiveNotificationLogin(login: String?) {
        withContext(Dispatchers.IO) {
            // The notification state is a single row with id 1
            db.notificationDao().upsertState(NotificationState(1, login))
        }
    }

    suspend fun hasRemindersForUser(login: String, date: LocalDate): Boolean = withContext(Dispatchers.IO) {
        db.cashFlowDao().hasRemindersForUser(login, date)
    }

    suspend fun insertUser(user: User): Long = withContext(Dispatchers.IO) {
        db.userDao().insertUser(user)
    }

    suspend fun updateUser(user: User): Int = withContext(Dispatchers.IO) {
        db.userDao().updateUser(user)
    }

    /**
     * Gives back nothing, so callers cannot tell whether any row matched the login.
     */
    suspend fun deleteUserByLogin(login: String) {
        withContext(Dispatchers.IO) {
            db.userDao().deleteByLogin(login)
        }
    }

}
