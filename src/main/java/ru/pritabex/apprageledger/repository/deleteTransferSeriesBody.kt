/*
 * Soft-deletes a transfer series' cash-flow rows and its repeat rule under one timestamp.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

internal suspend fun AppRepository.deleteTransferSeriesBody(seriesId: String): Result<Unit> {
    // The lookup only checks that the rule exists; if it is missing, this throws before anything
    // is marked.
    db.metadataRepeatDao().getMetadataRepeatById(seriesId)
        ?: error("Серия переводов не найдена")

    val now = LocalDateTime.now()

    // помечаем удалёнными транзакции серии и само правило повтора
    db.cashFlowDao().updateDeleteStatusByGroup(seriesId, now)
    db.metadataRepeatDao().updateDeleteStatusByGroup(seriesId, now)
    return Result.success(Unit)
}
