/*
 * Reads and writes repeat entries linked to a metadata record through id_metadata, and every
 * insert replaces on conflict. Deletion takes two forms: a soft flag on a group's later entries,
 * or a hard purge of a login's entries found through the metadata table.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import java.time.LocalDateTime
import ru.pritabex.apprageledger.model.entity.MetadataRepeat

@Dao
interface MetadataRepeatDao {
    @Query("SELECT * from metadata_repeats where id_metadata= :accountId")
    suspend fun getAllByAccountId(accountId: String): List<MetadataRepeat>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(metadataRepeats: List<MetadataRepeat>)

    /**
     * Returns entries of every user whose modify_date is strictly later than lastDate.
     */
    @Query("SELECT * from metadata_repeats where modify_date > :lastDate")
    suspend fun getMetadataRepeatAfterDate(lastDate: LocalDateTime): List<MetadataRepeat>

    @Query("SELECT * from metadata_repeats where id_metadata= :id")
    suspend fun getMetadataRepeatById(id: String): MetadataRepeat?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(metadataRepeat: MetadataRepeat)

    /**
     * Flags only entries of the group whose start_date is strictly after lastDate; entries on or
     * before that moment stay active.
     */
    @Query("UPDATE metadata_repeats SET is_delete = 1 WHERE id_metadata = :idGroup AND start_date > :lastDate")
    suspend fun updateDeleteStatusByGroup(idGroup: String, lastDate: LocalDateTime)

    // Активные (не удалённые) записи повторов пользователя через соответствующий metadata.
    @Query(
        "SELECT COUNT(*) FROM metadata_repeats mr " +
            "JOIN metadata m ON m.id = mr.id_metadata " +
            "WHERE m.login = :login AND mr.is_delete = 0",
    )
    suspend fun countActiveForUser(login: String): Int

    // Безвозвратное удаление записей пользователя.
    @Query("DELETE FROM metadata_repeats WHERE id_metadata IN (SELECT id FROM metadata WHERE login = :login)")
    suspend fun deleteForUser(login: String)
}
