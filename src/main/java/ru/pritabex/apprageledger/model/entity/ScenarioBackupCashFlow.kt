package ru.pritabex.apprageledger.model.entity

import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Копия операции, привязанная к сценарию через scenarioId.
 */
data class ScenarioBackupCashFlow(
    val scenarioId: String,
    val uuid: String,
    val uuidGroup: String? = null,
    val date: LocalDate,
    val description: String,
    val category: String,
    val units: Int,
    val isComplete: Boolean,
    val accountId: String,
    val isDelete: Boolean,
    val remindOnDate: Boolean,
    val lastDate: LocalDateTime,
    val transferId: String? = null
)
