/*
 * Term and monthly payment before and after a proposed early repayment.
 */
package ru.pritabex.apprageledger.credit

data class CreditEarlyPreview(
    val beforeMonths: Int,
    val afterMonths: Int,
    val beforePayment: Double,
    val afterPayment: Double,
)
