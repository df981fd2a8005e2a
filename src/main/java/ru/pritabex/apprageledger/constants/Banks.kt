/*
 * Defines the banks a user can pick. Each bank is keyed by the same identifier BankIcons uses to
 * find its icon file, including the "base" entry that stands for all banks.
 */
package ru.pritabex.apprageledger.constants

/**
 * Список банков, отсортированный по названию. Иконки лежат в `assets/ic_banks/`
 * и подтягиваются по тому же ключу (см. [BankIcons]).
 */
object Banks {

    /**
     * The list is sorted once, at initialisation, by lowercased name using plain character-code
     * comparison. As a result, names starting with Latin letters come before Cyrillic ones, and
     * "base" is not pinned first but lands at its alphabetical place.
     */
    val ALL: List<BankInfo> = listOf(
        BankInfo("base", "Все банки"),
        BankInfo("sber", "Сбербанк"),
        BankInfo("tbank", "Т-Банк"),
        BankInfo("alfa", "Альфа-Банк"),
        BankInfo("vtb", "ВТБ"),
        BankInfo("gazprom-bank", "Газпромбанк"),
        BankInfo("mts", "МТС Банк"),
        BankInfo("wb-bank", "Wildberries Банк"),
        BankInfo("ozonbank", "Ozon Банк"),
        BankInfo("domrf", "Дом.РФ"),
        BankInfo("uralsib", "Уралсиб"),
        BankInfo("sovkom", "Совкомбанк"),
        BankInfo("otp", "ОТП Банк"),
        BankInfo("raiffeisen", "Райффайзен Банк"),
        BankInfo("tochka", "Точка"),
        BankInfo("psb", "ПСБ"),
        BankInfo("rshb", "Россельхозбанк"),
        BankInfo("mspbank", "МСП Банк"),
        BankInfo("loko", "Локо-Банк"),
        BankInfo("europa", "Европа Банк"),
        BankInfo("mig", "Миг Банк"),
        BankInfo("renaissance", "Ренессанс Кредит"),
        BankInfo("yandex", "Яндекс Банк")
    ).sortedBy { it.name.lowercase() }

    /**
     * Matches on the key, not the display name. A null or unknown key gives null.
     */
    fun byKey(key: String?): BankInfo? = ALL.firstOrNull { it.key == key }
}
