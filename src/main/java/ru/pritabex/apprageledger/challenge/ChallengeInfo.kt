package ru.pritabex.apprageledger.challenge

import ru.pritabex.apprageledger.constants.SubscriptionType

/** Данные о челлендже. */
data class ChallengeInfo(
    val key: String,
    val title: String,
    val shortDescription: String,
    val description: String,
    val requiredSubscription: SubscriptionType = SubscriptionType.FREE
)
