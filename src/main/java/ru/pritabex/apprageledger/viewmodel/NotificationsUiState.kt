/*
 * Immutable snapshot of notification settings, where the cashback reminder defaults to enabled on
 * day 1 at 12:00.
 */
package ru.pritabex.apprageledger.viewmodel

import ru.pritabex.apprageledger.model.entity.Reminder

data class NotificationsUiState(
    val loaded: Boolean = false,
    val enabled: Boolean = false,
    val reminders: List<Reminder> = emptyList(),
    val cashbackEnabled: Boolean = true,
    val cashbackDay: Int = 1,
    val cashbackHour: Int = 12,
    val cashbackMinute: Int = 0
)
