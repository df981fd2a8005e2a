/*
 * Exposes the app's Room database operations for cash flows as suspend functions, running each DAO
 * call on the IO dispatcher so callers may use them from any coroutine context. Delete-status
 * updates, the completion flag and single-batch inserts go straight to the cash-flow DAO.
 * Multi-row inserts and saving a repeat series with its cash flows run inside one Room
 * transaction, so a failure rolls back everything written in it. The class keeps no state besides
 * the database.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.MetadataRepeat

class AppRepository(
    /** Room database used for persistence. */
    private val db: AppDatabase,
) {

    /**
     * Makes one DAO call with no surrounding transaction, unlike insertCashFlows.
     */
    suspend fun insertAllCashFlows(cashFlows: List<CashFlow>) {
        withContext(Dispatchers.IO) {
            db.cashFlowDao().insertAll(cashFlows)
        }
    }

    suspend fun insertCashFlows(cashFlows: List<CashFlow>) {
        withContext(Dispatchers.IO) {
            // withTransaction commits only if the block completes, and an exception rolls back
            // every row the block wrote.
            db.withTransaction {
                insertCashFlowsInTransaction(cashFlows)
            }
        }
    }

    suspend fun saveRepeatSeries(metadataRepeat: MetadataRepeat, cashFlows: List<CashFlow>) {
        withContext(Dispatchers.IO) {
            // The repeat metadata and its cash flows share one transaction, so neither is kept if
            // the block throws.
            db.withTransaction {
                saveRepeatSeriesInTransaction(metadataRepeat, cashFlows)
            }
        }
    }

    suspend fun updateDeleteStatus(uuid: String, isDelete: Boolean, lastDate: LocalDateTime) {
        withContext(Dispatchers.IO) {
            db.cashFlowDao().updateDeleteStatus(uuid, isDelete, lastDate)
        }
    }

    suspend fun updateDeleteStatusByIds(uuids: List<String>, lastDate: LocalDateTime) {
        withContext(Dispatchers.IO) {
            db.cashFlowDao().updateDeleteStatusByIds(uuids, lastDate)
        }
    }

    suspend fun updateDeleteStatusByGroup(groupUuid: String, lastDate: LocalDateTime) {
        withContext(Dispatchers.IO) {
            db.cashFlowDao().updateDeleteStatusByGroup(groupUuid, lastDate)
        }
    }

    suspend fun updateDeleteStatusByGroupAndDateAndAfterDate(
        groupUuid: String,
        lastDate: LocalDateTime,
        date: LocalDate
    ) {
        withContext(Dispatchers.IO) {
            db.cashFlowDao().updateDeleteStatusByGroupAndDateAndAfterDate(groupUuid, lastDate, date)
        }
    }

    suspend fun getFirstCashFlowByGroupId(uuidGroup: String): CashFlow {
        return withContext(Dispatchers.IO) {
            db.cashFlowDao().getFirstCashFlowsByGroupId(uuidGroup)
        }
    }

    suspend fun setCompleted(uuid: String, completed: Boolean, lastDate: LocalDateTime) {
        withContext(Dispatchers.IO) {
            // The DAO receives the flag and its negation, so completed = true passes true and
            // false.
            db.cashFlowDao().setCompleted(uuid, completed, !completed, lastDate)
        }
    }

}
