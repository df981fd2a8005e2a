/*
 * Declares warranty storage scoped to a user login, following the same soft-delete pattern as
 * subscriptions. The is_delete flag hides rows from reads, and deleteForUser removes them for
 * good.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.time.LocalDateTime
import ru.pritabex.apprageledger.model.entity.Warranty

@Dao
interface WarrantyDao {
    /**
     * REPLACE overwrites a row with a conflicting key instead of failing; returns the rowid.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.REPLACE)
    suspend fun save(warranty: Warranty): Long

    @Query("""
        SELECT * FROM warranties 
        WHERE user_login = :login AND is_delete = 0 
        ORDER BY expire_date ASC
    """)
    /**
     * Non-deleted warranties for login, earliest expire_date first; empty if none.
     */
    suspend fun getActive(login: String): List<Warranty>

    @Query("""
        SELECT * FROM warranties 
        WHERE id = :id AND user_login = :login AND is_delete = 0 
        LIMIT 1
    """)
    /**
     * Null for a missing, foreign or soft-deleted id.
     */
    suspend fun getById(id: Long, login: String): Warranty?

    @Query("UPDATE warranties SET is_delete = 1, updated_at = :now WHERE id = :id AND user_login = :login")
    suspend fun markDeleted(id: Long, login: String, now: LocalDateTime)

    /**
     * Clears the flag and refreshes updated_at; like markDeleted, it matches regardless of the
     * current flag.
     */
    @Query("UPDATE warranties SET is_delete = 0, updated_at = :now WHERE id = :id AND user_login = :login")
    suspend fun restore(id: Long, login: String, now: LocalDateTime)

    /**
     * Hard delete of every row for login, flagged or not.
     */
    @Query("DELETE FROM warranties WHERE user_login = :login")
    suspend fun deleteForUser(login: String)
}
