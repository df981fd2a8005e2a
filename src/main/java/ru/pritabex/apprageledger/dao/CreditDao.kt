/*
 * Declares the database operations for a user's credits, their early repayments and per-payment
 * overrides, all scoped by user_login. Credits and early repayments are soft-deleted and restored
 * by flipping is_delete. Payment overrides and the per-user purge methods remove rows outright.
 * sort_order orders the active credits, and maxSortOrder reports the current highest value.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import ru.pritabex.apprageledger.model.entity.Credit
import ru.pritabex.apprageledger.model.entity.CreditEarlyRepayment
import ru.pritabex.apprageledger.model.entity.CreditPaymentOverride

@Dao
interface CreditDao {
    /**
     * ABORT makes an insert that conflicts on a unique key fail with an exception instead of
     * overwriting the existing credit.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(item: Credit): Long

    @Update(onConflict = OnConflictStrategy.ABORT)
    suspend fun update(item: Credit)

    /**
     * Only a row matching both id and login is changed, so an id belonging to another user is
     * ignored; restore below reverses this.
     */
    @Query("UPDATE credits SET is_delete = 1 WHERE id = :id AND user_login = :login")
    suspend fun markDeleted(id: Long, login: String)

    @Query("UPDATE credits SET is_delete = 0 WHERE id = :id AND user_login = :login")
    suspend fun restore(id: Long, login: String)

    @Query("SELECT * FROM credits WHERE user_login = :login AND is_delete = 0 ORDER BY sort_order")
    suspend fun getActive(login: String): List<Credit>

    /**
     * Unlike getActive, this does not filter on is_delete, so soft-deleted credits are returned
     * too.
     */
    @Query("SELECT * FROM credits WHERE uuid = :uuid AND user_login = :login")
    suspend fun getByUuid(uuid: String, login: String): Credit?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertEarly(item: CreditEarlyRepayment): Long

    @Update(onConflict = OnConflictStrategy.ABORT)
    suspend fun updateEarly(item: CreditEarlyRepayment)

    @Query("UPDATE credit_early_repayments SET is_delete = 1 WHERE id = :id AND user_login = :login")
    suspend fun markEarlyDeleted(id: Long, login: String)

    @Query("UPDATE credit_early_repayments SET is_delete = 0 WHERE id = :id AND user_login = :login")
    suspend fun restoreEarly(id: Long, login: String)

    @Query(
        "SELECT * FROM credit_early_repayments " +
            "WHERE user_login = :login AND credit_uuid = :creditUuid AND is_delete = 0",
    )
    suspend fun getEarlyRepayments(login: String, creditUuid: String): List<CreditEarlyRepayment>

    @Query("UPDATE credits SET sort_order = :order WHERE id = :id AND user_login = :login")
    suspend fun setSortOrder(id: Long, login: String, order: Int)

    /**
     * MAX over no rows is NULL, hence the nullable Int: a user with no active credits gets null,
     * not 0.
     */
    @Query("SELECT MAX(sort_order) FROM credits WHERE user_login = :login AND is_delete = 0")
    suspend fun maxSortOrder(login: String): Int?

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun savePaymentOverride(item: CreditPaymentOverride): Long

    /**
     * Deletes by id alone, without the login check that the other methods use.
     */
    @Query("DELETE FROM credit_payment_overrides WHERE id = :id")
    suspend fun deletePaymentOverride(id: Long)

    @Query("SELECT * FROM credit_payment_overrides WHERE user_login = :login")
    suspend fun getPaymentOverrides(login: String): List<CreditPaymentOverride>

    // Безвозвратное удаление записей пользователя
    @Query("DELETE FROM credits WHERE user_login = :login")
    suspend fun deleteForUser(login: String)

    @Query("DELETE FROM credit_early_repayments WHERE user_login = :login")
    suspend fun deleteEarlyForUser(login: String)

    @Query("DELETE FROM credit_payment_overrides WHERE user_login = :login")
    suspend fun deletePaymentOverridesForUser(login: String)
}
