/*
 * Declares the accounts access that AccountDao_Impl carries out. Writes are upserts keyed by uuid,
 * never INSERT OR REPLACE, because a replace deletes the row first and the cascade would take the
 * account's cash flows with it. Deleted accounts stay as rows with is_delete set.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import java.time.LocalDateTime
import ru.pritabex.apprageledger.model.entity.Account

@Dao
interface AccountDao {
    @Upsert
    suspend fun insert(account: Account)

    @Upsert
    suspend fun insertAll(accounts: List<Account>)

    @Update
    suspend fun update(account: Account)

    @Query("SELECT * FROM accounts WHERE uuid = :uuid LIMIT 1")
    suspend fun getByUuid(uuid: String): Account?

    /** Live accounts in the user's chosen order. */
    @Query("SELECT * FROM accounts WHERE user_login = :login AND is_delete = 0 ORDER BY sort_order, label")
    suspend fun getActiveByLogin(login: String): List<Account>

    /** Every account of the user, deleted ones included. */
    @Query("SELECT * FROM accounts WHERE user_login = :login ORDER BY sort_order, label")
    suspend fun getAllByLogin(login: String): List<Account>

    @Query("SELECT * FROM accounts WHERE user_login = :login AND last_date > :lastDate")
    suspend fun getAllByLoginAfterDate(login: String, lastDate: LocalDateTime): List<Account>

    @Query("UPDATE accounts SET user_login = :newLogin WHERE user_login = :oldLogin")
    suspend fun updateUserLogin(oldLogin: String, newLogin: String)

    @Query("DELETE FROM accounts WHERE user_login = :login")
    suspend fun deleteForUser(login: String)
}
