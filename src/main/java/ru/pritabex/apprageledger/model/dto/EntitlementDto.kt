/*
 * Serializable snapshot of a subscription entitlement. Its defaults mean no subscription, no end
 * date, version zero, no sync and not creator.
 */
package ru.pritabex.apprageledger.model.dto

import java.io.Serializable
import java.time.LocalDate

import ru.pritabex.apprageledger.constants.SubscriptionType

data class EntitlementDto(
    val subscription: SubscriptionType? = null,
    val subscriptionUntil: LocalDate? = null,
    val subscriptionVersion: Int = 0,
    val canSync: Boolean = false,
    val isCreator: Boolean = false,
) : Serializable
