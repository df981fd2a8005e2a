/*
 * Holds one user's credit: principal, rate, term, monthly payment, payment dates and reminder
 * settings, with defaults for type, bank, reminder hour and creation time. The type is stored as a
 * plain string and is turned into a CreditType only when read.
 */
package ru.pritabex.apprageledger.model.entity

import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID

/** Кредит пользователя. */
data class Credit(
    val id: Long = 0,

    val uuid: String = UUID.randomUUID().toString(),
    val userLogin: String,
    val type: String = "CONSUMER",
    val title: String,
    val bankKey: String = "base",
    val bankName: String = "Все банки",
    val principal: Double,
    val rate: Double,
    val termMonths: Int,
    val monthlyPayment: Double,
    val issueDate: LocalDate,
    val firstPaymentDate: LocalDate,
    val paymentDay: Int,
    val notifyEnabled: Boolean = false,
    val notifyDaysBefore: Int = 0,
    val notifyHour: Int = 12,
    val sortOrder: Int = 0,
    val createdAt: LocalDateTime = LocalDateTime.now(),

    val isDelete: Boolean = false
) {
    /**
     * Computed from type through CreditType.from on every read and never cached, so a copy with a
     * new type string always reports the matching CreditType.
     */
    val creditType: CreditType
        get() = CreditType.from(type)
}
