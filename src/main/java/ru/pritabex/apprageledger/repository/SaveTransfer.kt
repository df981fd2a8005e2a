/*
 * Validates a transfer request on the IO dispatcher and passes it to saveTransferInTransaction
 * inside one Room transaction, so the cash-flow rows and any repeat metadata are written together
 * or not at all. Any validation or database exception is returned as Result.failure instead of
 * being thrown.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.time.LocalDate

internal suspend fun AppRepository.saveTransfer(
    login: String,
    transferId: String?,
    fromAccountId: String,
    toAccountId: String,
    date: LocalDate,
    amount: Int,
    description: String?,
    repeatPeriod: String?,
    repeatCount: Int,
    repeatForever: Boolean
): Result<Unit> = withContext(Dispatchers.IO) {
    try {
        require(amount > 0) { "Сумма должна быть больше нуля" }
        require(fromAccountId != toAccountId) { "Выберите разные счета" }
        // Editing an existing transfer never creates a series
        val count = if (transferId == null) repeatCount.coerceIn(1, 20_000) else 1
        if (count > 1) {
            require(!repeatPeriod.isNullOrBlank()) { "Выберите период повтора" }
            requireRecurringLimit(login)
        }
        db.withTransaction {
            saveTransferInTransaction(
                login, description, transferId, count, repeatPeriod, repeatForever,
                date, fromAccountId, toAccountId, amount
            )
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
