/*
 * Carries counts from a backup run for each record kind (accounts, series, cash flows, categories
 * and reminders), with an optional preview token and a warning list. Every field defaults to zero,
 * null or empty.
 */
package ru.pritabex.apprageledger.model.dto

data class BackupReportDto(
    val accountsTotal: Int = 0,
    val accountsUpdated: Int = 0,
    val accountsSkipped: Int = 0,
    val seriesTotal: Int = 0,
    val seriesUpdated: Int = 0,
    val seriesSkipped: Int = 0,
    val cashFlowsTotal: Int = 0,
    val cashFlowsAdded: Int = 0,
    val cashFlowsUpdated: Int = 0,
    val cashFlowsSkipped: Int = 0,
    val categoriesTotal: Int = 0,
    val categoriesUpdated: Int = 0,
    val categoriesSkipped: Int = 0,
    val remindersTotal: Int = 0,
    val remindersUpdated: Int = 0,
    val remindersSkipped: Int = 0,
    val previewToken: String? = null,
    val warnings: List<String> = emptyList()
)
