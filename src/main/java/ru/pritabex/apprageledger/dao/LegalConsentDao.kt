/*
 * Records legal consent rows per login and lists them newest first by recorded_at. The insert sets
 * no conflict strategy, so Room's default ABORT applies to a clashing row.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import ru.pritabex.apprageledger.model.entity.LegalConsent

@Dao
interface LegalConsentDao {
    /** Append-only: каждое согласие — новая строка, без UPDATE/DELETE. */
    @Insert
    suspend fun insert(consent: LegalConsent): Long

    /** Полная история для профиля пользователя — не фильтруем is_delete. */
    @Query("SELECT * FROM legal_consents WHERE user_login = :login ORDER BY recorded_at DESC")
    suspend fun getForUser(login: String): List<LegalConsent>
}
