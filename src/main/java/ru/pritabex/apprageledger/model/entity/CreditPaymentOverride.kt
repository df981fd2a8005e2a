package ru.pritabex.apprageledger.model.entity

import java.time.LocalDate

/**
 * Строка графика: проценты и основной долг за конкретную дату.
 */
data class CreditPaymentOverride(
    val id: Long = 0,
    val userLogin: String,
    val creditUuid: String,
    val date: LocalDate,
    val interest: Double,
    val principal: Double,
    val isDelete: Boolean = false
)
