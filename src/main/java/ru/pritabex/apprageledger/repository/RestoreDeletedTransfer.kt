/*
 * Clears the deleted status on all cash-flow rows of one transfer, stamped with the current time,
 * and always reports success.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

internal suspend fun AppRepository.restoreDeletedTransferTx(transferId: String): Result<Unit> {
    db.cashFlowDao().restoreDeleteStatusByTransferId(
        transferId = transferId,
        updatedAt = LocalDateTime.now()
    )
    return Result.success(Unit)
}
