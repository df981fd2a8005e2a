/*
 * Serializable record of a repeat series with its period, its start and optional end dates, and
 * its account.
 */
package ru.pritabex.apprageledger.model.dto

import java.io.Serializable
import java.time.LocalDate

data class MetadataRepeatDto(
    val uuid: String,
    val period: String,
    val isLimit: Boolean,
    val quantityRepeats: Int?,
    val dateStart: LocalDate,
    val dateEnd: LocalDate?,
    val accountId: String,
    val transferToAccountId: String? = null,
    val transferAmount: Int? = null,
    val transferDescription: String? = null,
) : Serializable
