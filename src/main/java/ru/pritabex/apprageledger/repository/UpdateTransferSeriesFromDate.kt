/*
 * Rewrites each entry of a transfer series dated on or after the given date with new accounts,
 * amount and description, in one database transaction on the IO dispatcher. Bad input and missing
 * accounts come back as a failed Result, not a throw.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.time.LocalDate
import java.time.LocalDateTime

suspend fun AppRepository.updateTransferSeriesFromDateTx(
    fromAccountId: String,
    toAccountId: String,
    description: String?,
    seriesId: String,
    date: LocalDate,
    amount: Int
): Result<Unit> = withContext(Dispatchers.IO) {
    try {
        // Both checks run before the transaction opens, so invalid input fails without any
        // database read.
        require(amount > 0) { "Сумма должна быть больше нуля" }
        require(fromAccountId != toAccountId) { "Выберите разные счета" }
        db.withTransaction {
            val from = db.accountDao().getByUuid(fromAccountId) ?: throw IllegalStateException("Счёт не найден")
            val to = db.accountDao().getByUuid(toAccountId) ?: throw IllegalStateException("Счёт не найден")
            val now = LocalDateTime.now()
            // A blank or whitespace-only description counts as none and falls back to the
            // generated per-side text.
            val userDesc = description?.trim()?.takeIf { it.isNotEmpty() }
            val descOut = userDesc ?: transferAutoDescription("Перевод на ", to.label)
            val descIn = userDesc ?: transferAutoDescription("Перевод от ", from.label)
            val cashFlows = db.cashFlowDao().getAllCashFlowsByGroupIdAndDateAndAfterDate(seriesId, date)
                .map { cf ->
                    // Negative entries are the outgoing side of the transfer
                    val isOut = cf.units < 0
                    cf.copy(
                        description = if (isOut) descOut else descIn,
                        units = if (isOut) -amount else amount,
                        isComplete = !cf.date.isAfter(LocalDate.now()),
                        accountId = if (isOut) fromAccountId else toAccountId,
                        lastDate = now
                    )
                }
            db.cashFlowDao().insertAll(cashFlows)
            Result.success(Unit)
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
