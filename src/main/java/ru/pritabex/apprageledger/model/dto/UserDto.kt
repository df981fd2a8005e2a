/*
 * Carries a user's login, subscription level and expiry, consent record and registration flags as
 * one Serializable value.
 */
package ru.pritabex.apprageledger.model.dto

import java.io.Serializable
import java.time.LocalDate
import java.time.LocalDateTime

import ru.pritabex.apprageledger.constants.SubscriptionType

/**
 * Only login, subscription and simpleReg lack defaults, and every field except login and
 * subscription is a mutable var, defaulting to null, false or zero.
 */
data class UserDto(
    val login: String,
    val subscription: SubscriptionType,
    var subscriptionUntil: LocalDate? = null,
    var consentVersion: String? = null,
    var consentAcceptedAt: LocalDateTime? = null,
    var simpleReg: Boolean,
    var regComplete: Boolean = false,
    var email: String? = null,
    var subscriptionVersion: Int = 0,
    var isCreator: Boolean = false,
    /** Создан ли аккаунт на сервере. */
    var serverAccountCreated: Boolean = false,
    var restorePending: Boolean = false,
) : Serializable
