/*
 * Single record, with id defaulting to 1, that holds an optional active login.
 */
package ru.pritabex.apprageledger.model.entity

data class NotificationState(
    val id: Int = 1,
    val activeLogin: String? = null
)
