/*
 * Saves a login's cashback day, hour and minute after the management check and settings creation.
 * It neither checks ranges nor opens its own transaction, so callers handle both.
 */
package ru.pritabex.apprageledger.repository

suspend fun AppRepository.cashbackTimeTransactionBody(
    login: String,
    day: Int,
    hour: Int,
    minute: Int
) {
    requireNotificationManagement(login)
    ensureNotificationSettings(login)
    db.notificationDao().setCashbackTime(login, day, hour, minute)
}
