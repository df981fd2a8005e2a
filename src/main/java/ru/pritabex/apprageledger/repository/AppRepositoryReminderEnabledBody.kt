/*
 * Turns one reminder on or off by id. It returns false when the reminder is missing or its owner
 * fails the management check, and true after an update stamped with the current time.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

suspend fun AppRepository.reminderEnabledBody(id: Long, enabled: Boolean): Boolean {
    val reminder = db.notificationDao().getReminder(id) ?: return false
    if (!canManageNotifications(reminder.userLogin)) return false
    db.notificationDao().setReminderEnabled(id, enabled, LocalDateTime.now())
    return true
}
