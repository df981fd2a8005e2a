/*
 * Fixed category names; CAPITAL and TURNOVER also name seeded default categories.
 */
package ru.pritabex.apprageledger.constants

object Category {
    const val TURNOVER = "Текучка"
    const val TRANSFER = "Перевод"
    const val ARREARS = "Долги"
    const val CAPITAL = "Накопления"
}
