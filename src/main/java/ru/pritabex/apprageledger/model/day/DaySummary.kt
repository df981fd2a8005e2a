package ru.pritabex.apprageledger.model.day

/**
 * Сводка по дню: баланс и наличие транзакций.
 */
data class DaySummary(
    val balance: Int,
    val hasTransactions: Boolean
)
