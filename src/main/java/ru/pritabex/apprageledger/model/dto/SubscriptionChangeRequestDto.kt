package ru.pritabex.apprageledger.model.dto

import java.io.Serializable
import java.time.LocalDate

/**
 * Запрос на смену уровня подписки пользователя.
 * [subscriptionUntil] опционально.
 */
data class SubscriptionChangeRequestDto(
    val subscription: String,
    val subscriptionUntil: LocalDate? = null,
) : Serializable
