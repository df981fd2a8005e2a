/*
 * Records which document version a user accepted and when, with source defaulting to registration.
 */
package ru.pritabex.apprageledger.model.entity

import java.time.LocalDateTime

data class LegalConsent(
    val id: Long = 0,
    val userLogin: String,
    val documentVersion: String,
    val acceptedAt: LocalDateTime,
    val source: String = "registration"
)
