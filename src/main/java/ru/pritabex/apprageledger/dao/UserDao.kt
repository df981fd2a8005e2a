/*
 * Declares user account access by login and email for Room to implement. Inserts abort on a key
 * conflict, while update and delete match by the entity's primary key.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import ru.pritabex.apprageledger.model.entity.User

@Dao
interface UserDao {
    /**
     * Fails with a constraint exception on a conflicting key instead of overwriting; returns the
     * new rowid.
     */
    @Insert(onConflict = OnConflictStrategy.Companion.ABORT)
    suspend fun insertUser(user: User): Long

    /**
     * Returns the number of rows changed, which is 0 when no row has that primary key.
     */
    @Update
    suspend fun updateUser(user: User): Int

    @Delete
    suspend fun deleteUser(user: User): Int

    @Query("SELECT * FROM users WHERE login = :login LIMIT 1")
    suspend fun getUserByLogin(login: String): User?

    @Query("SELECT COUNT(*) > 0 FROM users WHERE login = :login")
    suspend fun isLoginExists(login: String): Boolean

    /**
     * COUNT(*) > 0 yields 1 or 0, which maps to true or false; isLoginExists above works the same
     * way for login.
     */
    @Query("SELECT COUNT(*) > 0 FROM users WHERE email = :email")
    suspend fun isEmailExists(email: String): Boolean

    @Query("DELETE FROM users WHERE login = :login")
    suspend fun deleteByLogin(login: String)

    /**
     * Newest accounts first, by created_at.
     */
    @Query("SELECT * FROM users ORDER BY created_at DESC")
    suspend fun getAllUsers(): List<User>
}
