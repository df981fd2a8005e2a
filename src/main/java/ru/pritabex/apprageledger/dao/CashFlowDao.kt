/*
 * Declares the cash_flows access that CashFlowDao_Impl carries out: upserts, reads by account,
 * group, transfer and day, balance sums, soft deletes and restores by flipping is_delete, and the
 * completion and description updates of single rows and transfer pairs.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import java.time.LocalDate
import java.time.LocalDateTime
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.query.DaySumRow

@Dao
interface CashFlowDao {
    /**
     * The upsert updates a row with the same uuid in place instead of deleting and re-inserting
     * it.
     */
    @Upsert
    suspend fun insert(cashFlows: CashFlow)

    @Upsert
    suspend fun insertAll(cashFlows: List<CashFlow>)

    @Query("SELECT * FROM cash_flows WHERE uuid = :uuid LIMIT 1")
    suspend fun getByUuid(uuid: String): CashFlow?

    @Query("SELECT * FROM cash_flows WHERE transfer_id = :transferId AND is_delete = FALSE")
    suspend fun getByTransferId(transferId: String): List<CashFlow>

    /**
     * COALESCE turns the NULL sum of no rows into 0. Both date bounds are inclusive, and rows with
     * a transfer_id are left out, so the legs of a transfer never count toward a category total.
     */
    @Query("SELECT COALESCE(SUM(units), 0) FROM cash_flows WHERE account_id = :accountId AND category = :category AND date >= :fromDate AND date <= :toDate AND is_delete = FALSE AND transfer_id IS NULL")
    suspend fun getSumUnitsByAccountIdAndCategoryAndDateRange(accountId: String, category: String, fromDate: LocalDate, toDate: LocalDate): Int

    /**
     * Same filter with only the upper bound, so it covers every live non-transfer row of the
     * category up to and including toDate.
     */
    @Query("SELECT COALESCE(SUM(units), 0) FROM cash_flows WHERE account_id = :accountId AND category = :category AND date <= :toDate AND is_delete = FALSE AND transfer_id IS NULL")
    suspend fun getSumUnitsByAccountIdAndCategoryAndDateNow(accountId: String, category: String, toDate: LocalDate): Int

    /**
     * Unlike the category sums, transfer rows count here. Example: live +500 on the 1st, deleted
     * -100 on the 2nd, live -200 on the 3rd gives 500 up to the 2nd and 300 up to the 3rd.
     */
    @Query("SELECT COALESCE(SUM(units), 0) FROM cash_flows WHERE account_id = :accountId AND date <= :date AND is_delete = FALSE")
    suspend fun getBalanceUntil(accountId: String, date: LocalDate): Int

    /**
     * One DaySumRow per date that has live rows; a day with none is absent from the result, not
     * returned as zero.
     */
    @Query("SELECT date, COALESCE(SUM(units), 0) AS day_units, COUNT(*) AS day_count FROM cash_flows WHERE account_id = :accountId AND date >= :fromDate AND date <= :toDate AND is_delete = FALSE GROUP BY date")
    suspend fun getDailySums(accountId: String, fromDate: LocalDate, toDate: LocalDate): List<DaySumRow>

    /**
     * Includes soft-deleted rows; the next query is the same with those left out.
     */
    @Query("SELECT * FROM cash_flows WHERE account_id = :accountId")
    suspend fun getAllCashFlowsByAccountId(accountId: String): List<CashFlow>

    @Query("SELECT * FROM cash_flows WHERE account_id = :accountId AND is_delete = FALSE")
    suspend fun getAllCashFlowsByAccountIdAndIsDeleteFalse(accountId: String): List<CashFlow>

    /**
     * Every update below stamps last_date, so soft deletes, restores and completion changes also
     * show up here, deleted rows included.
     */
    @Query("SELECT * FROM cash_flows WHERE account_id = :accountId AND last_date > :lastDate")
    suspend fun getAllCashFlowsByAccountIdAfterDate(accountId: String, lastDate: LocalDateTime): List<CashFlow>

    @Query("SELECT * FROM cash_flows WHERE account_id = :accountId AND date = :date AND is_delete = FALSE")
    suspend fun getAllCashFlowsByAccountIdAndIsDeleteFalseAndDate(accountId: String, date: LocalDate): List<CashFlow>

    /**
     * Newest date first; rows that share a date come back in no fixed order.
     */
    @Query("SELECT * FROM cash_flows WHERE account_id = :accountId AND date >= :fromDate AND date <= :toDate AND is_delete = FALSE ORDER BY date DESC")
    suspend fun getAllCashFlowsByAccountIdAndDateRange(accountId: String, fromDate: LocalDate, toDate: LocalDate): List<CashFlow>

    @Query("SELECT EXISTS(SELECT 1 FROM cash_flows WHERE account_id = :accountId AND date = :date AND is_delete = FALSE)")
    suspend fun existsByAccountIdAndDateAndIsDeleteFalse(accountId: String, date: LocalDate): Boolean

    /**
     * The same rows getBalanceUntil sums, returned as one units value per row.
     */
    @Query("SELECT units FROM cash_flows WHERE account_id = :accountId AND date <= :date AND is_delete = FALSE")
    suspend fun getAllUnitsByAccountIdAndIsDeleteFalseAndDateOrBeforeDate(accountId: String, date: LocalDate): List<Int>

    /**
     * Earliest-dated live row of the group; when several share that date, any of them may be
     * returned.
     */
    @Query("SELECT * FROM cash_flows WHERE uuid_group = :uuidGroup AND is_delete = FALSE ORDER BY date LIMIT 1")
    suspend fun getFirstCashFlowsByGroupId(uuidGroup: String): CashFlow

    @Query("SELECT * FROM cash_flows WHERE uuid_group = :uuidGroup AND is_delete = FALSE")
    suspend fun getAllCashFlowsByGroupId(uuidGroup: String): List<CashFlow>

    /**
     * The date bound is inclusive, so a row on that day is included.
     */
    @Query("SELECT * FROM cash_flows WHERE uuid_group = :uuidGroup AND is_delete = FALSE AND date >= :date")
    suspend fun getAllCashFlowsByGroupIdAndDateAndAfterDate(uuidGroup: String, date: LocalDate): List<CashFlow>

    /**
     * Looks across all accounts of all users; the next query limits the check to live accounts of
     * one login through the join.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM cash_flows WHERE date = :date AND remind_on_date = TRUE AND is_delete = FALSE AND is_complete = FALSE)")
    suspend fun hasRemindersForDate(date: LocalDate): Boolean

    @Query("SELECT EXISTS(SELECT 1 FROM cash_flows cf INNER JOIN accounts a ON a.uuid = cf.account_id WHERE a.user_login = :login AND a.is_delete = 0 AND cf.date = :date AND cf.remind_on_date = TRUE AND cf.is_delete = FALSE AND cf.is_complete = FALSE)")
    suspend fun hasRemindersForUser(login: String, date: LocalDate): Boolean

    /**
     * Hard delete. Run it before AccountDao.deleteForUser, because once the accounts are gone the
     * subquery matches nothing and the cash flows stay.
     */
    @Query("DELETE FROM cash_flows WHERE account_id IN (SELECT uuid FROM accounts WHERE user_login = :login)")
    suspend fun deleteForUser(login: String)

    /**
     * Sets is_delete to the value given, so the same call deletes or restores one row.
     */
    @Query("UPDATE cash_flows SET is_delete = :isDelete, last_date = :lastDate WHERE uuid = :uuid")
    suspend fun updateDeleteStatus(uuid: String, isDelete: Boolean, lastDate: LocalDateTime)

    /**
     * Marks every row of the group, rows already deleted included, whose last_date is then stamped
     * again.
     */
    @Query("UPDATE cash_flows SET is_delete = true, last_date = :lastDate WHERE uuid_group = :idGroup")
    suspend fun updateDeleteStatusByGroup(idGroup: String, lastDate: LocalDateTime)

    /**
     * Only rows dated on or after date; earlier rows of the group keep their state.
     */
    @Query("UPDATE cash_flows SET is_delete = true, last_date = :lastDate WHERE uuid_group = :idGroup AND date >= :date")
    suspend fun updateDeleteStatusByGroupAndDateAndAfterDate(idGroup: String, lastDate: LocalDateTime, date: LocalDate)

    /**
     * Room expands :uuids into one bound argument per list element.
     */
    @Query("UPDATE cash_flows SET is_delete = true, last_date = :lastDate WHERE uuid IN (:uuids)")
    suspend fun updateDeleteStatusByIds(uuids: List<String>, lastDate: LocalDateTime)

    /**
     * Mirrors updateDeleteStatusByIds for the same kind of uuid list.
     */
    @Query("UPDATE cash_flows SET is_delete = false, last_date = :lastDate WHERE uuid IN (:uuids)")
    suspend fun restoreDeleteStatusByIds(uuids: List<String>, lastDate: LocalDateTime)

    /**
     * Restores every row that shares the transfer_id, so both legs of a transfer return together.
     */
    @Query("UPDATE cash_flows SET is_delete = false, last_date = :updatedAt WHERE transfer_id = :transferId")
    suspend fun restoreDeleteStatusByTransferId(transferId: String, updatedAt: LocalDateTime)

    @Query("UPDATE cash_flows SET is_complete = :completed, remind_on_date = :remindOnDate, last_date = :lastDate WHERE uuid = :uuid")
    suspend fun setCompleted(uuid: String, completed: Boolean, remindOnDate: Boolean, lastDate: LocalDateTime)

    /**
     * Sets completion and the reminder flag on every row of the transfer at once, keeping the legs
     * in step.
     */
    @Query("UPDATE cash_flows SET is_complete = :completed, remind_on_date = :remindOnDate, last_date = :lastDate WHERE transfer_id = :transferId")
    suspend fun setCompletedByTransferId(transferId: String, completed: Boolean, remindOnDate: Boolean, lastDate: LocalDateTime)

    @Query("UPDATE cash_flows SET description = :description, last_date = :lastDate WHERE transfer_id = :transferId")
    suspend fun setTransferDescription(transferId: String, description: String, lastDate: LocalDateTime)
}
