/*
 * Describes a tracked subscription as an immutable value, where only login, title and the two
 * dates lack defaults.
 */
package ru.pritabex.apprageledger.model.entity

import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID

/**
 * An omitted uuid becomes a fresh random one, and createdAt and updatedAt each call now()
 * separately, so the two can differ slightly.
 */
data class TrackedSubscription(
    val id: Long = 0L,
    val uuid: String = UUID.randomUUID().toString(),
    val userLogin: String,
    val title: String,
    val category: String = "",
    val price: Double? = null,
    val period: String = "MONTHLY",
    val startDate: LocalDate,
    val nextPaymentDate: LocalDate,
    val notifyEnabled: Boolean = true,
    val notifyDaysBefore: Int = 3,
    val isActive: Boolean = true,
    val notes: String = "",
    val isDelete: Boolean = false,
    val createdAt: LocalDateTime = LocalDateTime.now(),
    val updatedAt: LocalDateTime = LocalDateTime.now(),
)
