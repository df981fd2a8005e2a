/*
 * Turns credit amounts, percentages, dates and month counts into Russian-locale display strings.
 * The formatters are built once and shared by every call.
 */
package ru.pritabex.apprageledger.credit

import java.text.NumberFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

object CreditFormat {

    /**
     * Uses Russian digit grouping and always shows exactly two decimals.
     */
    private val moneyFormat = NumberFormat.getNumberInstance(Locale("ru", "RU")).apply {
        minimumFractionDigits = 2
        maximumFractionDigits = 2
    }

    private val dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy", Locale("ru"))

    /**
     * A non-breaking space keeps the ruble sign on the same line as the number.
     */
    fun money(value: Double): String = "${moneyFormat.format(value)}\u00A0₽"

    // В русской локали дробная часть отделяется запятой.
    fun percent(value: Double): String = if (value % 1.0 == 0.0) "${value.toInt()}%"
    else "${String.format(Locale("ru", "RU"), "%.2f", value).trimEnd('0').trimEnd('.', ',')}%"

    fun date(value: LocalDate): String = value.format(dateFormat)

    /**
     * Appends the Russian abbreviation for months.
     */
    fun months(value: Int): String = "$value мес."
}
