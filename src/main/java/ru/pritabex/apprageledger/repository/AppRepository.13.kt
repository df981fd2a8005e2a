/*
 * Each transfer or series change is handed to a helper with a Tx suffix, and thrown exceptions
 * become a failed Result. The update path calls its helper inside runCatching, so that helper
 * returns Unit. The delete and restore paths run their helper inside Room's withTransaction, so
 * its writes commit or roll back together, and the helper's own Result goes back to the caller.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase

// Suspending operations that update, delete and restore transfers and transfer series.
// Each operation runs on the IO dispatcher and reports failures as Result.failure.
class AppRepository(private val db: AppDatabase) {

    suspend fun updateTransferSeriesFromDate(
        seriesId: String,
        date: LocalDate,
        fromAccountId: String,
        toAccountId: String,
        amount: Int,
        description: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // The caller's description is passed on as the comment, and date becomes the start of the
        // range that changes.
        runCatching {
            updateTransferSeriesFromDateTx(
                seriesId = seriesId,
                fromDate = date,
                fromAccountId = fromAccountId,
                toAccountId = toAccountId,
                amount = amount,
                comment = description
            )
        }
    }

    suspend fun deleteTransferSeriesFromDate(
        seriesId: String,
        date: LocalDate
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // The try block's value is whatever the helper returns. A failure it reports itself
            // reaches the caller unchanged, and only thrown exceptions are caught here.
            db.withTransaction {
                deleteTransferSeriesFromDateTx(seriesId, date)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteTransferSeries(seriesId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            db.withTransaction {
                deleteTransferSeriesTx(seriesId)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun restoreDeletedTransfer(transferId: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                // A restore that throws partway is rolled back like the deletes.
                db.withTransaction {
                    restoreDeletedTransferTx(transferId)
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    suspend fun deleteTransfer(transferId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            db.withTransaction {
                deleteTransferTx(transferId)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
