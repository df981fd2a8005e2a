/*
 * Holds one user's account record, marked deleted by a flag and not removed.
 */
package ru.pritabex.apprageledger.model.entity

import java.time.LocalDateTime

/**
 * Unless given, currency is "₽" and sortOrder is zero.
 */
data class Account(
    val uuid: String,
    val label: String,
    val currency: String = "₽",
    val userLogin: String,
    val isDelete: Boolean,
    val lastDate: LocalDateTime,
    val sortOrder: Int = 0,
    val challengeKey: String? = null
)
