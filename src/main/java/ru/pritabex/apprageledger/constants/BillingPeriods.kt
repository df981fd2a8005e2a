/*
 * Maps recurring-payment period keys to their Russian labels and moves a payment date forward by
 * one period.
 */
package ru.pritabex.apprageledger.constants

import java.time.LocalDate

/**
 * Периоды регулярных операций: ключ, русская подпись и сдвиг даты
 * следующей оплаты вперёд.
 */
object BillingPeriods {

    /**
     * months is 0 for both weekly periods. advance never reads it and chooses the step from the
     * key alone.
     */
    data class Option(val key: String, val label: String, val months: Int)

    val ALL: List<Option> = listOf(
        Option("WEEKLY", "Каждую неделю", 0),
        Option("BIWEEKLY", "Раз в 2 недели", 0),
        Option("MONTHLY", "Каждый месяц", 1),
        Option("QUARTERLY", "Раз в квартал", 3),
        Option("YEARLY", "Раз в год", 12)
    )

    /**
     * Unknown keys get the monthly label, consistent with advance treating unknown keys as
     * monthly.
     */
    fun label(key: String): String = ALL.firstOrNull { it.key == key }?.label ?: "Каждый месяц"

    /**
     * Reverse of label, using an exact text match. A label produced by label() round-trips to its
     * key, and anything else becomes "MONTHLY".
     */
    fun fromLabel(label: String): String = ALL.firstOrNull { it.label == label }?.key ?: "MONTHLY"

    /** Следующая дата оплаты после [date] для периода [key]. Неизвестный период трактуем как месяц. */
    fun advance(date: java.time.LocalDate, key: String): java.time.LocalDate = when (key) {
        "WEEKLY" -> date.plusWeeks(1)
        "BIWEEKLY" -> date.plusWeeks(2)
        "QUARTERLY" -> date.plusMonths(3)
        "YEARLY" -> date.plusYears(1)
        else -> date.plusMonths(1)
    }
}
