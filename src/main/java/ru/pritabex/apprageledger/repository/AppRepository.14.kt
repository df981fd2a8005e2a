/*
 * Holds one Room database per repository instance and sends every call through it, so the reads,
 * the insert and the move all share one connection pool. Read methods pass their filters unchanged
 * to the DAO and return its mutable list. The move groups its steps into one transaction and turns
 * exceptions into a failed Result instead of throwing.
 */
package ru.pritabex.apprageledger.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.room.Room
import androidx.room.withTransaction
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.CashFlow

/**
 * Suspend functions that read and change cash flow records through the
 * database's cash flow DAO, running each call on the IO dispatcher.
 */
class AppRepository private constructor(
    private val context: Context,
    private val sharedPrefs: SharedPreferences,
    private val applicationScope: CoroutineScope
) {
    
    /**
     * Built once when the repository is constructed; Room opens the named database file lazily on
     * the first query, so construction does no disk work.
     */
    private val db = Room.databaseBuilder(
        context,
        AppDatabase::class.java,
        "rage_ledger_db"
    ).build()


    /**
     * Differs from the next method only in which DAO query it calls; switching to the IO
     * dispatcher keeps the blocking query off the caller's thread.
     */
    suspend fun getAllCashFlowsByAccountId(accountId: String): MutableList<CashFlow> = withContext(Dispatchers.IO) {
        db.cashFlowDao().getAllCashFlowsByAccountId(accountId)
    }

    suspend fun getAllCashFlowsByAccountIdAndIsDeleteFalse(accountId: String): MutableList<CashFlow> = withContext(Dispatchers.IO) {
        db.cashFlowDao().getAllCashFlowsByAccountIdAndIsDeleteFalse(accountId)
    }

    suspend fun getAllCashFlowsByAccountIdAfterDate(accountId: String, lastDate: LocalDateTime): MutableList<CashFlow> = withContext(Dispatchers.IO) {
        db.cashFlowDao().getAllCashFlowsByAccountIdAfterDate(accountId, lastDate)
    }

    suspend fun getAllCashFlowsByAccountIdAndDateRange(accountId: String, fromDate: LocalDate, toDate: LocalDate): MutableList<CashFlow> = withContext(Dispatchers.IO) {
        db.cashFlowDao().getAllCashFlowsByAccountIdAndDateRange(accountId, fromDate, toDate)
    }

    suspend fun getAllCashFlowsByGroupId(uuidGroup: String): MutableList<CashFlow> = withContext(Dispatchers.IO) {
        db.cashFlowDao().getAllCashFlowsByGroupId(uuidGroup)
    }

    suspend fun getAllCashFlowsByGroupIdAndDateAndAfterDate(uuidGroup: String, date: LocalDate): MutableList<CashFlow> = withContext(
        Dispatchers.IO) {
        db.cashFlowDao().getAllCashFlowsByGroupIdAndDateAndAfterDate(uuidGroup, date)
    }


    /**
     * Перемещает cash flow на указанную дату внутри транзакции;
     * исключение возвращается как `Result.failure`.
     */
    suspend fun moveCashFlowToDate(uuid: String, date: LocalDate): Result<Unit> = withContext(Dispatchers.IO) {
        // Room rolls the transaction back when its block throws, so a partial move is never
        // committed; the exception then reaches this catch.
        try {
            db.withTransaction {
                // Its Result is returned unchanged once the transaction commits.
                moveCashFlowToDateInTransaction(uuid, date)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike the move, any exception from the insert propagates to the caller.
     */
    suspend fun insertCashFlow(cashFlow: CashFlow): Unit = withContext(Dispatchers.IO) {
        db.cashFlowDao().insert(cashFlow)
    }

}
