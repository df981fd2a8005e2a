/*
 * Serializable notification settings. By default every flag is on, and cashback fires at 12:00 on
 * day 1.
 */
package ru.pritabex.apprageledger.model.dto

import java.io.Serializable

data class NotificationSettingsDto(
    val enabled: Boolean = true,
    val defaultsSeeded: Boolean = true,
    val cashbackEnabled: Boolean = true,
    val cashbackHour: Int = 12,
    val cashbackMinute: Int = 0,
    val cashbackDay: Int = 1,
) : Serializable
