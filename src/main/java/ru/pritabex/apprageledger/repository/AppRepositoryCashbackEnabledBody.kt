/*
 * Turns a login's cashback flag on or off once the management check passes and its notification
 * settings row exists.
 */
package ru.pritabex.apprageledger.repository

suspend fun AppRepository.cashbackEnabledBody(login: String, enabled: Boolean) {
    requireNotificationManagement(login)
    ensureNotificationSettings(login)
    db.notificationDao().setCashbackEnabled(login, enabled)
}
