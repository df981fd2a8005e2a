package ru.pritabex.apprageledger.credit

/** Полный график погашения. */
data class CreditSchedule(
    val rows: List<CreditScheduleRow>,
    val monthlyPayment: Double,
    val totalInterest: Double,
    val totalPaid: Double,      // сумма всех платежей
    val remaining: Double,      // остаток долга после всех платежей
    val months: Int
)
