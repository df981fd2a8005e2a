/*
 * Supplies the starting basic cashback categories and the key and name of the pseudo-bank that
 * covers all banks.
 */
package ru.pritabex.apprageledger.constants

/**
 * Стартовые базовые категории кешбэка и базовый банк [BANK_KEY]/[BANK_NAME].
 */
object CashbackDefaults {

    /**
     * Matches the "base" entry in Banks, so BankIcons shows the bundled resource icon for it.
     */
    const val BANK_KEY = "base"
    const val BANK_NAME = "Все банки"

    /** Названия базовых категорий. */
    val BASIC: List<CashbackSeed> = listOf(
        CashbackSeed(category = "Все покупки"),
        CashbackSeed(category = "Супермаркеты"),
        CashbackSeed(category = "АЗС"),
        CashbackSeed(category = "Кафе и рестораны")
    )
}
