/*
 * Holds one user's warranty record as an immutable value: product details, an optional price,
 * start and end dates, reminder settings and a deletion flag.
 */
package ru.pritabex.apprageledger.model.entity

import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID

/**
 * Each construction that omits uuid, createdAt or updatedAt gets a new random UUID and the current
 * local time. copy() keeps the existing values unless they are passed explicitly.
 */
data class Warranty(
    val id: Long = 0,
    val uuid: String = UUID.randomUUID().toString(),
    val userLogin: String,
    val title: String,
    val category: String = "",
    val model: String = "",
    val serialNumber: String = "",
    val store: String = "",
    val price: Double? = null,
    val startDate: LocalDate,
    val endDate: LocalDate,
    val notifyEnabled: Boolean = true,
    val notifyDaysBefore: Int = 7,
    val notes: String = "",
    val isDelete: Boolean = false,
    val createdAt: LocalDateTime = LocalDateTime.now(),
    val updatedAt: LocalDateTime = LocalDateTime.now()
)
