/*
 * Soft-deletes every cash-flow row sharing a transfer id, stamping them all with one deletion
 * time.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

internal suspend fun AppRepository.deleteTransferBody(transferId: String): Result<Unit> {
    val dao = db.cashFlowDao()
    val rows = dao.getByTransferId(transferId)
    // Throws when no row matches.
    if (rows.isEmpty()) error("Перевод не найден")

    val now = LocalDateTime.now()
    dao.updateDeleteStatusByIds(rows.map { it.uuid }, now)
    return Result.success(Unit)
}
