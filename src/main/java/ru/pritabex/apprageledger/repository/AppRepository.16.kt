/*
 * Gives callers suspending access to the cash-flow and challenge data in AppDatabase. Each method
 * moves onto Dispatchers.IO with withContext, passes its arguments unchanged to cashFlowDao or
 * challengeDao, and returns the DAO result to the caller. Methods share only the db reference, so
 * they can be called in any order.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.ChallengeParticipation
import ru.pritabex.apprageledger.model.query.DaySumRow

// Suspending data-access methods that run their database calls on the IO dispatcher,
// covering transfers, reminders, unit sums, balances, daily sums and challenge participations.
class AppRepository(private val db: AppDatabase) {

    suspend fun setTransferCompleted(transferId: String, completed: Boolean, lastDate: LocalDateTime): Unit = withContext(Dispatchers.IO) {
        // The DAO receives completed and its negation as two separate flags, so completed = true
        // sends (true, false) and completed = false sends (false, true).
        db.cashFlowDao().setCompletedByTransferId(transferId, completed, !completed, lastDate)
    }

    suspend fun setTransferDescription(transferId: String, description: String, lastDate: LocalDateTime): Unit = withContext(Dispatchers.IO) {
        // lastDate is passed along with the new description.
        db.cashFlowDao().setTransferDescription(transferId, description, lastDate)
    }

    suspend fun hasRemindersForDate(date: LocalDate): Boolean = withContext(Dispatchers.IO) {
        db.cashFlowDao().hasRemindersForDate(date)
    }

    suspend fun getSumUnitsByAccountIdAndCategoryAndDateRange(accountId: String, category: String, fromDate: LocalDate, toDate: LocalDate): Int? = withContext(Dispatchers.IO) {
        // The result is nullable, and a null from the DAO reaches the caller unchanged, so callers
        // must handle it rather than treat it as zero.
        db.cashFlowDao().getSumUnitsByAccountIdAndCategoryAndDateRange(accountId, category, fromDate, toDate)
    }

    suspend fun getSumUnitsByAccountIdAndCategoryAndDateNow(accountId: String, category: String, toDate: LocalDate): Int? = withContext(Dispatchers.IO) {
        // Unlike the range variant, only an upper date is passed here.
        db.cashFlowDao().getSumUnitsByAccountIdAndCategoryAndDateNow(accountId, category, toDate)
    }

    suspend fun getAllUnitsByAccountIdAndIsDeleteFalseAndDateOrBeforeDate(accountId: String, date: LocalDate): List<Int> = withContext(Dispatchers.IO) {
        db.cashFlowDao().getAllUnitsByAccountIdAndIsDeleteFalseAndDateOrBeforeDate(accountId, date)
    }

    /** Balance of the account up to [date]. */
    suspend fun getBalanceUntil(accountId: String, date: LocalDate): Int = withContext(Dispatchers.IO) {
        db.cashFlowDao().getBalanceUntil(accountId, date)
    }

    /** Per-day sums for an account between [fromDate] and [toDate]. */
    suspend fun getDailySums(accountId: String, fromDate: LocalDate, toDate: LocalDate): List<DaySumRow> = withContext(Dispatchers.IO) {
        db.cashFlowDao().getDailySums(accountId, fromDate, toDate)
    }

    /**
     * The login is the only filter passed to challengeDao.
     */
    suspend fun getChallengeParticipations(login: String): List<ChallengeParticipation> =
        withContext(Dispatchers.IO) { db.challengeDao().getActive(login) }

}
