/*
 * Exposes the Room database to callers through suspend functions that run each query on the IO
 * dispatcher, so they can be called from any coroutine. Multi-step writes run inside
 * db.withTransaction so that they are applied as one unit. Reading notification settings can also
 * write, because the first read for a login stores its default settings.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.NotificationSettings
import ru.pritabex.apprageledger.model.entity.Reminder

class AppRepository(private val db: AppDatabase) {
    suspend fun isEmailExists(email: String): Boolean =
        withContext(Dispatchers.IO) { db.userDao().isEmailExists(email) }

    /**
     * The transaction keeps the settings check, the insert of the defaults and the reminder
     * seeding together, so they commit or roll back as one.
     */
    suspend fun getNotificationSettings(login: String): NotificationSettings =
        withContext(Dispatchers.IO) { db.withTransaction { ensureNotificationSettings(login) } }

    // Returns the stored settings; otherwise stores defaults and, if the login has no reminders yet,
    // adds reminders at 12:00 and 21:00.
    private suspend fun ensureNotificationSettings(login: String): NotificationSettings {
        val dao = db.notificationDao()
        return dao.getSettings(login) ?: run {
            val settings = NotificationSettings(login, true, true)
            dao.upsertSettings(settings)
            // Reminders are added only when the login has none, so a login that already has
            // reminders but no settings row gets no duplicate 12:00 and 21:00 entries.
            if (dao.countReminders(login) == 0) {
                dao.insertReminder(Reminder(login = login, hour = 12, minute = 0))
                dao.insertReminder(Reminder(login = login, hour = 21, minute = 0))
            }
            settings
        }
    }

    suspend fun getReminders(login: String) = withContext(Dispatchers.IO) { db.notificationDao().getReminders(login) }
    suspend fun ensureDefaultReminders(login: String): Unit = withContext(Dispatchers.IO) { db.withTransaction { ensureDefaultRemindersTransaction(login) } }
    suspend fun getAllReminders() = withContext(Dispatchers.IO) { db.notificationDao().getAllReminders() }
    suspend fun getReminder(id: Long) = withContext(Dispatchers.IO) { db.notificationDao().getReminder(id) }
    suspend fun setNotificationsEnabled(login: String, enabled: Boolean): Unit = withContext(Dispatchers.IO) { db.withTransaction { setNotificationsEnabledTransaction(login, enabled) } }
    suspend fun setCashbackReminderEnabled(login: String, enabled: Boolean): Unit = withContext(Dispatchers.IO) { db.withTransaction { setCashbackReminderEnabledTransaction(login, enabled) } }
    suspend fun setCashbackReminderTime(login: String, day: Int, hour: Int, minute: Int): Unit = withContext(Dispatchers.IO) { updateCashbackReminderTime(day, hour, minute, login) }
}
