/*
 * Manages per-login notification settings, daily reminders and one global notification state row.
 * Reminders are soft-deleted and restored by flipping is_delete while stamping modify_date, so
 * getRemindersAfterDate picks up the change. Tombstones and all user data can later be removed
 * outright. The update*Login methods move a login's reminders, settings and state to a new login
 * as independent statements, so each one must be called for a full move.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import java.time.LocalDateTime
import ru.pritabex.apprageledger.model.entity.NotificationSettings
import ru.pritabex.apprageledger.model.entity.NotificationState
import ru.pritabex.apprageledger.model.entity.Reminder

@Dao
interface NotificationDao {
    @Query("SELECT * FROM notifications_settings WHERE user_login = :login")
    suspend fun getSettings(login: String): NotificationSettings?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSettings(settings: NotificationSettings)

    @Query(
        "UPDATE notifications_settings SET enabled = :enabled " +
            "WHERE user_login = :login",
    )
    /**
     * These updates touch only an existing settings row. If the login has none, nothing is
     * written, so upsertSettings must have run first.
     */
    suspend fun setEnabled(login: String, enabled: Boolean)

    @Query(
        "UPDATE notifications_settings SET cashback_enabled = 1, " +
            "cashback_day = :day, cashback_hour = :hour, cashback_minute = :minute " +
            "WHERE user_login = :login",
    )
    /**
     * Setting a cashback time also sets cashback_enabled to 1, so callers need not enable it
     * separately.
     */
    suspend fun setCashbackTime(login: String, day: Int, hour: Int, minute: Int)

    @Query(
        "UPDATE notifications_settings SET cashback_enabled = :enabled " +
            "WHERE user_login = :login",
    )
    suspend fun setCashbackEnabled(login: String, enabled: Boolean)

    /**
     * Returns the login's active reminders sorted by time of day, hour first and then minute; for
     * example, 8:30 comes before 9:05.
     */
    @Query("SELECT * FROM reminders WHERE user_login = :login AND is_delete = 0 ORDER BY hour, minute")
    suspend fun getReminders(login: String): List<Reminder>

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertReminder(reminder: Reminder): Long

    @Update(onConflict = OnConflictStrategy.ABORT)
    suspend fun updateReminder(reminder: Reminder)

    @Query(
        "UPDATE reminders SET is_delete = 1, modify_date = :lastDate WHERE id = :id",
    )
    /**
     * Soft-deletes by id alone; the new modify_date marks the change for getRemindersAfterDate.
     */
    suspend fun deleteReminder(id: Long, lastDate: LocalDateTime)

    // Физическое удаление напоминания по UUID
    @Query("DELETE FROM reminders WHERE uuid = :uuid")
    suspend fun deleteReminderByUuid(uuid: String)

    @Query("SELECT * FROM reminders WHERE uuid = :uuid AND user_login = :login")
    suspend fun getReminderByUuid(login: String, uuid: String): Reminder?

    // Возвращает напоминание с hour=:hour, minute=:minute, если оно уже существует
    @Query("SELECT * FROM reminders WHERE hour = :hour AND minute = :minute AND user_login = :login LIMIT 1")
    suspend fun getReminderByTime(login: String, hour: Int, minute: Int): Reminder?

    // Включение/выключение напоминания без полного update
    @Query("UPDATE reminders SET is_enable = :enabled, modify_date = :lastDate WHERE id = :id")
    suspend fun setReminderEnabled(id: Long, enabled: Boolean, lastDate: LocalDateTime)

    @Query("UPDATE reminders SET user_login = :newLogin WHERE user_login = :oldLogin")
    suspend fun updateReminderLogin(oldLogin: String, newLogin: String)

    @Query("UPDATE notifications_settings SET user_login = :newLogin WHERE user_login = :oldLogin")
    suspend fun updateSettingsLogin(oldLogin: String, newLogin: String)

    @Query("UPDATE notifications_state SET login = :newLogin WHERE login = :oldLogin")
    suspend fun updateStateLogin(oldLogin: String, newLogin: String)

    /**
     * Counts only non-deleted reminders, matching what getReminders returns.
     */
    @Query("SELECT COUNT(*) FROM reminders WHERE user_login = :login AND is_delete = 0")
    suspend fun countReminders(login: String): Int

    /**
     * Undoes deleteReminder and stamps modify_date in the same way.
     */
    @Query("UPDATE reminders SET is_delete = 0, modify_date = :lastDate WHERE id = :id")
    suspend fun restoreReminder(id: Long, lastDate: LocalDateTime)

    // Безвозвратное удаление записей пользователя.
    @Query("DELETE FROM reminders WHERE user_login = :login")
    suspend fun deleteRemindersForUser(login: String)

    /**
     * Purges the login's settings row; state rows keyed by login are not touched here.
     */
    @Query("DELETE FROM notifications_settings WHERE user_login = :login")
    suspend fun deleteSettingsForUser(login: String)

    // Глобальное состояние (одна строка с id = 1)
    @Query("SELECT * FROM notifications_state WHERE id = 1 LIMIT 1")
    suspend fun getState(): NotificationState?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertState(state: NotificationState)

    // Все напоминания, включая tombstone'ы
    @Query("SELECT * FROM reminders")
    suspend fun getAllReminders(): List<Reminder>

    /**
     * REPLACE lets a batch overwrite reminders that collide on a unique key, including tombstones
     * already stored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllReminders(reminders: List<Reminder>)

    /**
     * Looks up by id without a login check.
     */
    @Query("SELECT * FROM reminders WHERE id = :id LIMIT 1")
    suspend fun getReminder(id: Long): Reminder?

    @Query("SELECT * FROM reminders WHERE user_login = :login AND modify_date > :lastDate")
    suspend fun getRemindersAfterDate(login: String, lastDate: LocalDateTime): List<Reminder>

    // Физически удаляем tombstone'ы пользователя
    @Query("DELETE FROM reminders WHERE is_delete = 1 AND user_login = :login")
    suspend fun deleteSyncedTombstones(login: String)
}
