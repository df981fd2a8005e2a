/*
 * Holds a repeat rule: period, start date, optional end date or repeat count, source account,
 * deletion flag and last date, plus optional transfer target, amount and description.
 */
package ru.pritabex.apprageledger.model.entity

import java.time.LocalDate
import java.time.LocalDateTime

import ru.pritabex.apprageledger.model.dto.MetadataRepeatDto

data class MetadataRepeat(
    val uuid: String,
    val period: String,
    val isLimit: Boolean,
    val quantityRepeats: Int?,
    val dateStart: LocalDate,
    val dateEnd: LocalDate?,
    val accountId: String,

    val isDelete: Boolean,
    val lastDate: LocalDateTime,

    val transferToAccountId: String? = null,
    val transferAmount: Int? = null,
    val transferDescription: String? = null
) {
    /**
     * Copies every field except isDelete and lastDate into the DTO; the transfer fields go last.
     */
    fun toDto() = MetadataRepeatDto(
        uuid, period, isLimit, quantityRepeats, dateStart, dateEnd, accountId,
        transferToAccountId, transferAmount, transferDescription
    )
}
