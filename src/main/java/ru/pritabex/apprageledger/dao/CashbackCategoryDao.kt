/*
 * Declares the cashback_categories access that CashbackCategoryDao_Impl carries out: insert,
 * update and upsert by id, reads of a user's live or changed rows, and soft delete, restore and
 * the active switch, each checked against the owner's login.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import java.time.LocalDateTime
import ru.pritabex.apprageledger.model.entity.CashbackCategory

@Dao
interface CashbackCategoryDao {
    /**
     * Plain insert with the default ABORT on conflict; returns the rowid of the new row.
     */
    @Insert
    suspend fun insert(item: CashbackCategory): Long

    @Update
    suspend fun update(item: CashbackCategory)

    /**
     * Inserts new rows and updates existing ones in place.
     */
    @Upsert
    suspend fun upsertAll(items: List<CashbackCategory>)

    /**
     * is_active DESC puts active rows (1) before inactive ones (0); NOCASE folds only ASCII
     * letters when sorting by category and bank name.
     */
    @Query("SELECT * FROM cashback_categories WHERE user_login = :login AND is_delete = 0 ORDER BY is_active DESC, category COLLATE NOCASE, bank_name COLLATE NOCASE")
    suspend fun getActive(login: String): List<CashbackCategory>

    @Query("SELECT * FROM cashback_categories WHERE uuid = :uuid AND user_login = :login LIMIT 1")
    suspend fun getByUuid(uuid: String, login: String): CashbackCategory?

    @Query("SELECT * FROM cashback_categories WHERE user_login = :login AND last_date > :fromDate")
    suspend fun getChanged(login: String, fromDate: LocalDateTime): List<CashbackCategory>

    /**
     * The login condition means an id belonging to another user's row changes nothing.
     */
    @Query("UPDATE cashback_categories SET is_delete = 1, last_date = :lastDate WHERE id = :id AND user_login = :login")
    suspend fun markDeleted(id: Long, login: String, lastDate: LocalDateTime)

    @Query("UPDATE cashback_categories SET is_active = :active, last_date = :lastDate WHERE id = :id AND user_login = :login")
    suspend fun setActive(id: Long, login: String, active: Boolean, lastDate: LocalDateTime)

    /**
     * Reverses markDeleted; both stamp last_date, so getChanged returns the row after either call.
     */
    @Query("UPDATE cashback_categories SET is_delete = 0, last_date = :lastDate WHERE id = :id AND user_login = :login")
    suspend fun restore(id: Long, login: String, lastDate: LocalDateTime)

    @Query("DELETE FROM cashback_categories WHERE user_login = :login")
    suspend fun deleteForUser(login: String)
}
