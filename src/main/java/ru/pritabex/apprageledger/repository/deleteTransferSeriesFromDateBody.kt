/*
 * Soft-deletes a series' cash-flow rows from the given date onward, leaving the repeat rule
 * untouched.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDate
import java.time.LocalDateTime

internal suspend fun AppRepository.deleteTransferSeriesFromDateBody(seriesId: String, date: LocalDate): Result<Unit> {
    val now = LocalDateTime.now()
    db.cashFlowDao().updateDeleteStatusByGroupAndDateAndAfterDate(seriesId, now, date)
    return Result.success(Unit)
}
