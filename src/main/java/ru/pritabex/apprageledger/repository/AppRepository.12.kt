/*
 * Wraps Room database access for accounts, cash flows and repeat metadata, and runs each call on
 * Dispatchers.IO so callers can use it from any coroutine. A transfer is stored as pairs of rows.
 * The outgoing row puts the positive amount on the source account, and the incoming row puts the
 * negated amount on the destination. Each row points at the other's flow id through transferId.
 * Saving or updating a transfer deletes the old rows and inserts the regenerated ones inside one
 * transaction, and any exception comes back as a failed Result instead of being thrown.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.MetadataRepeat

class AppRepository(private val db: AppDatabase) {

    /** Сохранение перевода. */
    suspend fun saveTransfer(
        seriesId: String,
        transferId: String,
        fromAccountId: String,
        toAccountId: String,
        date: LocalDate,
        amount: Int,
        description: String,
        repeatPeriod: String? = null,
        repeatCount: Int = 1,
        repeatForever: Boolean = false
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // A blank description becomes the prefix plus the source account's name with its first
            // letter lowercased. If that account is not found, orEmpty leaves only the prefix.
            // This lookup runs before the transaction opens.
            val desc = description.trim().ifEmpty {
                transferAutoDescription(
                    "Перевод: ", db.accountDao().getById(fromAccountId)?.name.orEmpty()
                )
            }
            db.withTransaction {
                // The delete and the insert share one transaction, so either the old pair is
                // replaced or, on failure, rolled back untouched.
                db.cashFlowDao().deleteTransferPair(transferId)

                val outId = UUID.randomUUID().toString()
                val inId = UUID.randomUUID().toString()

                val flows = ArrayList<CashFlow>()
                // With repeatForever the loop runs 2000 times. Otherwise repeatCount is clamped to
                // at least 1, so 0 or a negative count still yields one transfer. Each iteration
                // adds two rows.
                val count = if (repeatForever) 2000 else maxOf(1, repeatCount)
                for (i in 0 until count) {
                    // Every occurrence is offset from the start date, not from the previous one. A
                    // monthly series from 31 January gives 28 February (non-leap year), then 31
                    // March, because plusMonths clamps to the last valid day.
                    val flowDate = if (i == 0) date else addTransferPeriod(date, repeatPeriod, i)
                    // Only the first occurrence keeps the caller's seriesId, and each later
                    // occurrence gets a fresh random idSeries.
                    val groupId = if (i == 0) seriesId else UUID.randomUUID().toString()
                    flows.add(
                        CashFlow(
                            idSeries = groupId,
                            idFlow = outId,
                            idAccount = fromAccountId,
                            date = flowDate,
                            amount = amount,
                            description = desc,
                            transferId = inId
                        )
                    )
                    flows.add(
                        CashFlow(
                            idSeries = groupId,
                            idFlow = inId,
                            idAccount = toAccountId,
                            date = flowDate,
                            amount = -amount,
                            description = desc,
                            transferId = outId
                        )
                    )
                    // Without a period and without repeatForever, the loop stops after the first
                    // pair whatever repeatCount says.
                    if (!repeatForever && i == 0 && repeatPeriod == null) break
                }
                db.cashFlowDao().insertAll(flows)
            }
        }
    }

    /**
     * Rows are cleared through deleteSeriesAfter with the series id and date, rather than by
     * transfer id. Occurrence 0 goes through addTransferPeriod with step 0, which lands it on date
     * itself.
     */
    suspend fun updateTransferSeries(
        seriesId: String,
        fromAccountId: String,
        toAccountId: String,
        date: LocalDate,
        amount: Int,
        description: String,
        period: String?,
        count: Int,
        isLimit: Boolean = true
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            val desc = description.trim().ifEmpty {
                transferAutoDescription(
                    "Перевод: ", db.accountDao().getById(fromAccountId)?.name.orEmpty()
                )
            }
            db.withTransaction {
                db.cashFlowDao().deleteSeriesAfter(seriesId, date)

                val outId = UUID.randomUUID().toString()
                val inId = UUID.randomUUID().toString()

                // When isLimit is false the loop runs 400 times. Otherwise count is clamped to at
                // least 1.
                val total = if (!isLimit) 400 else maxOf(1, count)
                val flows = ArrayList<CashFlow>()
                for (i in 0 until total) {
                    val flowDate = addTransferPeriod(date, period, i)
                    val groupId = if (i == 0) seriesId else UUID.randomUUID().toString()
                    flows.add(
                        CashFlow(
                            idSeries = groupId,
                            idFlow = outId,
                            idAccount = fromAccountId,
                            date = flowDate,
                            amount = amount,
                            description = desc,
                            transferId = inId
                        )
                    )
                    flows.add(
                        CashFlow(
                            idSeries = groupId,
                            idFlow = inId,
                            idAccount = toAccountId,
                            date = flowDate,
                            amount = -amount,
                            description = desc,
                            transferId = outId
                        )
                    )
                    // With a limit and no period, only the first pair is built, whatever count
                    // says.
                    if (isLimit && period == null) break
                }
                db.cashFlowDao().insertAll(flows)
            }
        }
    }
}
