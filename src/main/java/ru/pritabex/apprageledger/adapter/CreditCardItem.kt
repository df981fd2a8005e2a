package ru.pritabex.apprageledger.adapter

import java.time.LocalDate

import ru.pritabex.apprageledger.model.entity.Credit

/** Элемент списка кредитов: сам кредит + остаток + ближайший платёж. */
data class CreditCardItem(
    val credit: Credit,
    val remaining: Double,
    val nextPaymentDate: LocalDate?,
    val monthlyPayment: Double
)
