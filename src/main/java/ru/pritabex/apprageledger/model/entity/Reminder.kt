/*
 * Holds a user login's reminder time as an hour and a minute.
 */
package ru.pritabex.apprageledger.model.entity

import java.time.LocalDateTime
import java.util.UUID

/**
 * Each new instance gets a random uuid and the current time as lastDate.
 */
data class Reminder(
    val id: Long = 0,
    val uuid: String = UUID.randomUUID().toString(),
    val userLogin: String,
    val hour: Int,
    val minute: Int,
    val enabled: Boolean = true,
    val lastDate: LocalDateTime = LocalDateTime.now(),
    val isDelete: Boolean = false
)
