package ru.pritabex.apprageledger.model.dto.sync

import java.io.Serializable

import ru.pritabex.apprageledger.model.entity.ChallengeParticipation
import ru.pritabex.apprageledger.model.entity.Credit
import ru.pritabex.apprageledger.model.entity.CreditEarlyRepayment
import ru.pritabex.apprageledger.model.entity.CreditPaymentOverride
import ru.pritabex.apprageledger.model.entity.TrackedSubscription
import ru.pritabex.apprageledger.model.entity.Warranty

/**
 * Снимок feature-таблиц: гарантии, отслеживаемые подписки, участие в челленджах,
 * кредиты, их досрочные погашения и переопределения платежей.
 */
data class FeatureSnapshot(
    val warranties: List<Warranty> = emptyList(),
    val trackedSubscriptions: List<TrackedSubscription> = emptyList(),
    val challengeParticipations: List<ChallengeParticipation> = emptyList(),
    val credits: List<Credit> = emptyList(),
    val creditEarlyRepayments: List<CreditEarlyRepayment> = emptyList(),
    val creditPaymentOverrides: List<CreditPaymentOverride> = emptyList()
) : Serializable
