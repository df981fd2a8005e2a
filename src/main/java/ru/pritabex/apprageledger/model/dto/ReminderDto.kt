/*
 * Describes one reminder as a time of day, an enabled flag and a last date.
 */
package ru.pritabex.apprageledger.model.dto

import java.io.Serializable
import java.time.LocalDateTime
import java.util.UUID

/**
 * Defaults give each instance a new random UUID string and the current time.
 */
data class ReminderDto(
    val uuid: String = UUID.randomUUID().toString(),
    val hour: Int,
    val minute: Int,
    val enabled: Boolean = true,
    val lastDate: LocalDateTime = LocalDateTime.now(),
) : Serializable
