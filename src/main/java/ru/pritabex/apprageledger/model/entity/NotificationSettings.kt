/*
 * Per-login notification preferences; by default everything is on, with cashback set to 12:00 on
 * day 1.
 */
package ru.pritabex.apprageledger.model.entity

data class NotificationSettings(
    val userLogin: String,
    val enabled: Boolean = true,
    val defaultsSeeded: Boolean = true,
    val cashbackEnabled: Boolean = true,
    val cashbackHour: Int = 12,
    val cashbackMinute: Int = 0,
    val cashbackDay: Int = 1
)
