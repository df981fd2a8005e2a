package ru.pritabex.apprageledger.credit

/** Результат расчёта рефинансирования. */
data class CreditRefinanceResult(
    val oldPayment: Double,
    val newPayment: Double,
    val oldInterestLeft: Double,  // оставшиеся проценты в старой модели
    val newInterest: Double,      // проценты в новой модели до конца
    val monthlySaving: Double,    // экономия в месяц
    val totalSaving: Double       // суммарная экономия до конца срока
)
