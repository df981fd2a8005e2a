/*
 * Holds one repeat rule's fields as an immutable value, with equality and copy generated from
 * every property.
 */
package ru.pritabex.apprageledger.model.entity

import java.time.LocalDate
import java.time.LocalDateTime

/**
 * The three transfer fields default to null, so callers may leave them out.
 */
data class ScenarioBackupMetadataRepeat(
    val scenarioId: String,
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
    val transferDescription: String? = null,
)
