/*
 * Holds the fixed catalogue of challenges, currently one free daily-saving challenge, and lets
 * callers find an entry by its key.
 */
package ru.pritabex.apprageledger.challenge

import ru.pritabex.apprageledger.constants.SubscriptionType

/** Список доступных челленджей. */
object Challenges {

    // Копейка рубль бережёт
    const val PENNY = "penny"

    val ALL: List<ChallengeInfo> = listOf(
        ChallengeInfo(
            key = PENNY,
            title = "Копейка рубль бережёт",
            shortDescription = "Каждый день — любое пополнение",
            description = "Откладывайте любую сумму на накопительный счёт каждый день. Даже 10 рублей считаются. " +
                    "Если день пропущен, серия обнуляется, и новый отсчёт начнётся с первого пополнения.",
            requiredSubscription = SubscriptionType.FREE
        )
    )

    /**
     * Linear search over ALL: a null or unknown key gives null, and if two entries ever shared a
     * key the first one would win.
     */
    fun byKey(key: String?): ChallengeInfo? = ALL.firstOrNull { it.key == key }
}
