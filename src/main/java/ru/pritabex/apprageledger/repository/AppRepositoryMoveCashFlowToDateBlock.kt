/*
 * Moves a cash-flow entry to a new date, along with every entry sharing its transferId, and
 * rewrites all of them in one insertAll call.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDate
import java.time.LocalDateTime

internal suspend fun AppRepository.moveCashFlowToDateBlock(uuid: String, date: LocalDate): Result<Unit> {
    val now = LocalDateTime.now()
    val entry = db.cashFlowDao().getByUuid(uuid) ?: error("РиД не найден")
    // A transfer consists of several linked entries that move together
    val group = entry.transferId?.let { db.cashFlowDao().getByTransferId(it) } ?: listOf(entry)
    db.cashFlowDao().insertAll(
        group.map { current ->
            current.copy(
                date = date,
                isComplete = !date.isAfter(LocalDate.now()),
                lastDate = now
            )
        }
    )
    return Result.success(Unit)
}
