/*
 * Records one early repayment against a credit, tied to the credit and its owner by creditUuid and
 * userLogin; isDelete flags removal.
 */
package ru.pritabex.apprageledger.model.entity

import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID

data class CreditEarlyRepayment(
    val id: Long = 0,
    val uuid: String = UUID.randomUUID().toString(),
    val userLogin: String,
    val creditUuid: String,
    val date: LocalDate,
    val amount: Double,
    val mode: String = MODE_REDUCE_TERM,
    val createdAt: LocalDateTime = LocalDateTime.now(),
    val isDelete: Boolean = false
) {
    /**
     * Allowed values for mode; new records default to MODE_REDUCE_TERM.
     */
    companion object {
        const val MODE_REDUCE_PAYMENT = "REDUCE_PAYMENT"
        const val MODE_REDUCE_TERM = "REDUCE_TERM"
    }
}
