/*
 * Loads, saves and moves one user's profile, keyed by login. insert replaces a conflicting row
 * while update aborts on conflict, so insert also serves as an upsert. updateLogin rewrites only
 * the profiles table.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import ru.pritabex.apprageledger.model.entity.Profile

@Dao
interface ProfileDao {
    /**
     * An unknown login returns null.
     */
    @Query("SELECT * FROM profiles WHERE user_login = :login LIMIT 1")
    suspend fun getByLogin(login: String): Profile?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(profile: Profile)

    @Update(onConflict = OnConflictStrategy.ABORT)
    suspend fun update(profile: Profile)

    // Переносим профиль на новый логин
    @Query("UPDATE profiles SET user_login = :newLogin WHERE user_login = :oldLogin")
    suspend fun updateLogin(oldLogin: String, newLogin: String)

    // Безвозвратное удаление профиля пользователя.
    @Query("DELETE FROM profiles WHERE user_login = :login")
    suspend fun deleteForUser(login: String)
}
