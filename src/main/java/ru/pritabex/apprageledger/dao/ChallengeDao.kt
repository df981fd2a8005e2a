/*
 * Declares the challenge_participations access that ChallengeDao_Impl carries out: save inserts
 * or replaces, reads by user and challenge key, soft delete by id and login, and the purge of a
 * user's rows.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ru.pritabex.apprageledger.model.entity.ChallengeParticipation

@Dao
interface ChallengeDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun save(item: ChallengeParticipation): Long

    @Query("SELECT * FROM challenge_participations WHERE user_login = :login AND is_delete = 0")
    suspend fun getActive(login: String): List<ChallengeParticipation>

    @Query("SELECT * FROM challenge_participations WHERE user_login = :login AND challenge_key = :key AND is_delete = 0 LIMIT 1")
    suspend fun getByKey(login: String, key: String): ChallengeParticipation?

    @Query("SELECT * FROM challenge_participations WHERE user_login = :login AND challenge_key = :key LIMIT 1")
    suspend fun getAnyByKey(login: String, key: String): ChallengeParticipation?

    @Query("UPDATE challenge_participations SET is_delete = 1 WHERE id = :id AND user_login = :login")
    suspend fun markDeleted(id: Long, login: String)

    @Query("DELETE FROM challenge_participations WHERE user_login = :login")
    suspend fun deleteForUser(login: String)
}
