/*
 * Deletes a reminder the user may manage, returning false if it is missing or not permitted, and
 * turns notifications off once no reminders remain and cashback is off.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

internal suspend fun AppRepository.deleteReminderBody(id: Long): Boolean {
    val reminder = db.notificationDao().getReminder(id) ?: return false
    if (!canManageNotifications(reminder.userLogin)) return false
    val now = LocalDateTime.now()
    db.notificationDao().deleteReminder(id, now)
    val settings = db.notificationDao().getSettings(reminder.userLogin)
    // Counted after the delete, so zero means the last reminder was just removed.
    val remaining = db.notificationDao().countReminders(reminder.userLogin)
    if (remaining == 0 && (settings == null || !settings.cashbackEnabled)) {
        db.notificationDao().setEnabled(reminder.userLogin, false)
    }
    return true
}
