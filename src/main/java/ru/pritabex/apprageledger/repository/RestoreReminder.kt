/*
 * Restores a reminder when its user's notifications may be managed, and returns false if the
 * reminder is missing or that check fails.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

internal suspend fun AppRepository.restoreReminderTransaction(id: Long): Boolean {
    val reminder = db.notificationDao().getReminder(id) ?: return false
    if (!canManageNotifications(reminder.userLogin)) return false

    db.notificationDao().restoreReminder(id, LocalDateTime.now())
    // Restoring also turns notifications back on for that user.
    db.notificationDao().setEnabled(reminder.userLogin, true)
    return true
}
