/*
 * Display names of repeat periods, from daily to yearly.
 */
package ru.pritabex.apprageledger.constants

object Period {
    const val DAILY = "Ежедневно"
    const val WEEKLY = "Еженедельно"
    const val MONTHLY = "Ежемесячно"
    const val YEARLY = "Ежегодно"
}
