/*
 * Seeds default 12:00 and 21:00 reminders for a login that has none.
 */
package ru.pritabex.apprageledger.repository

import ru.pritabex.apprageledger.model.entity.Reminder

internal suspend fun AppRepository.ensureDefaultRemindersBody(login: String) {
    ensureNotificationSettings(login)
    val count = db.notificationDao().countReminders(login)
    // Any existing reminder skips seeding, so repeat calls add no duplicates.
    if (count != 0) return
    db.notificationDao().insertReminder(Reminder(userLogin = login, hour = 12, minute = 0))
    db.notificationDao().insertReminder(Reminder(userLogin = login, hour = 21, minute = 0))
}
