/*
 * Declares Room queries for a user's tracked subscriptions, with every read and change limited by
 * user_login. Deletion is soft, by setting is_deleted, so restore can undo it.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.time.LocalDateTime
import ru.pritabex.apprageledger.model.entity.TrackedSubscription

@Dao
interface TrackedSubscriptionDao {

    /**
     * REPLACE overwrites a row whose key clashes. The returned Long is the SQLite row id of the
     * row written.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(item: TrackedSubscription): Long

    /**
     * Leaves out soft-deleted rows.
     */
    @Query("SELECT * FROM tracked_subscriptions WHERE user_login = :login AND is_deleted = 0")
    suspend fun getActive(login: String): List<TrackedSubscription>

    /**
     * Returns the row even if it is soft-deleted.
     */
    @Query("SELECT * FROM tracked_subscriptions WHERE id = :id AND user_login = :login LIMIT 1")
    suspend fun getById(id: Long, login: String): TrackedSubscription?

    @Query("UPDATE tracked_subscriptions SET is_deleted = 1, updated_at = :now WHERE id = :id AND user_login = :login")
    suspend fun markDeleted(id: Long, login: String, now: LocalDateTime)

    /**
     * Undoes markDeleted and sets updated_at to now.
     */
    @Query("UPDATE tracked_subscriptions SET is_deleted = 0, updated_at = :now WHERE id = :id AND user_login = :login")
    suspend fun restore(id: Long, login: String, now: LocalDateTime)

    /**
     * Hard delete that removes every row of login, whether deleted or not.
     */
    @Query("DELETE FROM tracked_subscriptions WHERE user_login = :login")
    suspend fun deleteForUser(login: String)
}
