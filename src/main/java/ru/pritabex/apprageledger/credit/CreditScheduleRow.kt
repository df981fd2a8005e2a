/*
 * One repayment schedule row: the payment split into interest and principal, the remaining
 * balance, and any early payment in that period.
 */
package ru.pritabex.apprageledger.credit

import java.time.LocalDate

/**
 * Without an early payment, the last two fields default to zero and null.
 */
data class CreditScheduleRow(
    val number: Int,            // номер платежа
    val date: LocalDate,        // дата платежа
    val payment: Double,        // полный платёж
    val interest: Double,       // часть платежа на проценты
    val principal: Double,      // часть платежа на основной долг
    val balance: Double,        // остаток долга после платежа
    val earlyAmount: Double = 0.0,   // досрочный платёж в этом периоде
    val earlyId: Long? = null        // id досрочного платежа
)
