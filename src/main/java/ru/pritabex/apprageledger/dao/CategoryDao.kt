/*
 * Declares the per-user categories access that CategoryDao_Impl carries out: insert replaces a
 * row with the same uuid, reads by user, name, uuid and change date, counts, and the rename of a
 * category inside that user's cash flows.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import java.time.LocalDateTime
import ru.pritabex.apprageledger.model.entity.Category

@Dao
interface CategoryDao {
    /**
     * REPLACE deletes the conflicting row and inserts the new one, so the whole stored category is
     * overwritten, not merged.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(category: Category)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(categories: List<Category>)

    @Update
    suspend fun update(category: Category)

    /**
     * "order" is quoted because ORDER is an SQL keyword; the same applies to the other queries on
     * that column.
     */
    @Query("SELECT * FROM categories WHERE user_login = :login AND is_delete = 0 ORDER BY \"order\"")
    suspend fun getActiveForUser(login: String): List<Category>

    @Query("SELECT * FROM categories WHERE user_login = :login AND is_delete = 0 ORDER BY name")
    suspend fun getActiveForUserByName(login: String): List<Category>

    @Query("SELECT * FROM categories WHERE user_login = :login ORDER BY \"order\"")
    suspend fun getAllForUser(login: String): List<Category>

    @Query("SELECT * FROM categories WHERE user_login = :login AND last_date > :lastDate ORDER BY \"order\"")
    suspend fun getChangedForUser(login: String, lastDate: LocalDateTime): List<Category>

    /**
     * Not limited to one user, and deleted rows are returned as well.
     */
    @Query("SELECT * FROM categories WHERE uuid = :uuid")
    suspend fun getByUuid(uuid: String): Category?

    @Query("SELECT * FROM categories WHERE user_login = :login AND name = :name AND is_delete = 0 LIMIT 1")
    suspend fun getActiveByName(login: String, name: String): Category?

    @Query("SELECT COUNT(*) FROM categories WHERE user_login = :login")
    suspend fun countForUser(login: String): Int

    /**
     * Returns 0 when the user has no categories; deleted ones count toward the maximum.
     */
    @Query("SELECT COALESCE(MAX(\"order\"), 0) FROM categories WHERE user_login = :login")
    suspend fun getMaxOrder(login: String): Int

    @Query("DELETE FROM categories WHERE user_login = :login")
    suspend fun deleteForUser(login: String)

    /**
     * Matches the old name as exact text, only in cash flows of that login's accounts, deleted
     * rows and accounts included, and stamps last_date on each row it changes.
     */
    @Query("UPDATE cash_flows SET category = :newName, last_date = :lastDate WHERE category = :oldName AND account_id IN (SELECT uuid FROM accounts WHERE user_login = :login)")
    suspend fun renameInCashFlows(login: String, oldName: String, newName: String, lastDate: LocalDateTime)
}
