/*
 * Turns a login's notifications on or off, first making sure its settings row exists; no
 * management check is made here.
 */
package ru.pritabex.apprageledger.repository

suspend fun AppRepository.notificationsEnabledBody(login: String, enabled: Boolean) {
    ensureNotificationSettings(login)
    db.notificationDao().setEnabled(login, enabled)
}
