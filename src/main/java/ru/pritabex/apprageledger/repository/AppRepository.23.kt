/*
 * Sits between callers and three backends: the local database for profile updates, the remote API
 * service for login, sync, registration and backup, and the password hasher. Every suspend method
 * runs its call on Dispatchers.IO through withContext, so callers may use it from the main thread.
 * The hashing methods are plain functions and run on the caller's thread. A salt from getUserSalt,
 * with a password, fits getHashWithKnownSalt's inputs.
 */
package ru.pritabex.apprageledger.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.dto.BackupData
import ru.pritabex.apprageledger.model.dto.BackupReportDto
import ru.pritabex.apprageledger.model.dto.NotificationSettingsDto
import ru.pritabex.apprageledger.model.dto.ReminderDto
import ru.pritabex.apprageledger.model.dto.sync.PrimarySyncFromServer
import ru.pritabex.apprageledger.model.dto.sync.SyncRequestDto
import ru.pritabex.apprageledger.model.dto.sync.SyncResponseDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.model.entity.MetadataRepeat
import ru.pritabex.apprageledger.model.entity.Profile
import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.service.PasswordService
import ru.pritabex.apprageledger.service.api.BackApiService

/**
 * Holds no state of its own beyond the database and API service, and it returns their results,
 * including nulls, unchanged.
 */
class AppRepository(
    private val db: AppDatabase,
    private val backApiService: BackApiService
) {

    /**
     * This is the only method that writes to the local database. Server data is not touched here.
     */
    suspend fun updateProfile(profile: Profile): Unit = withContext(Dispatchers.IO) {
        db.profileDao().update(profile)
    }

    /**
     * A null from the service is passed straight through, and nothing is cached locally.
     */
    suspend fun getUserSalt(login: String): String? = withContext(Dispatchers.IO) {
        backApiService.getUserSalt(login)
    }

    suspend fun login(login: String, hash: String): PrimarySyncFromServer? = withContext(Dispatchers.IO) {
        backApiService.login(login, hash)
    }

    /**
     * The return type is inferred from the service call, so whatever it yields reaches the caller.
     */
    suspend fun ensureFreshAccessToken() = withContext(Dispatchers.IO) {
        backApiService.ensureFreshAccessToken()
    }

    suspend fun getAllData(): PrimarySyncFromServer? = withContext(Dispatchers.IO) {
        backApiService.getAllData()
    }

    /**
     * The optional lists default to empty and the settings to null. Callers can then register with
     * only the user, accounts, cash flows and repeats.
     */
    suspend fun registration(
        user: User,
        accounts: List<Account>,
        cashFlows: List<CashFlow>,
        metadataRepeats: List<MetadataRepeat>,
        categories: List<Category> = emptyList(),
        notificationSettings: NotificationSettingsDto? = null,
        reminders: List<ReminderDto> = emptyList()
    ): Unit = withContext(Dispatchers.IO) {
        backApiService.registration(
            user, accounts, cashFlows, metadataRepeats,
            categories, notificationSettings, reminders
        )
    }

    suspend fun syncData(syncRequestDto: SyncRequestDto): SyncResponseDto? = withContext(Dispatchers.IO) {
        backApiService.syncData(syncRequestDto)
    }

    // Backup import on the server: a preview first, then apply with its preview token
    suspend fun previewBackup(data: BackupData): BackupReportDto? = withContext(Dispatchers.IO) {
        backApiService.previewBackup(data)
    }
    suspend fun applyBackup(data: BackupData, previewToken: String): BackupReportDto? = withContext(Dispatchers.IO) {
        backApiService.applyBackup(data, previewToken)
    }

    /**
     * Returns the hasher's Pair as is. There is no IO dispatch, so hashing cost lands on the
     * calling thread.
     */
    fun hashPassword(password: String): Pair<String, String> {
        return PasswordService.Hasher.hashPassword(password)
    }

    fun getHashWithKnownSalt(password: String, salt: String): String =
        PasswordService.Hasher.getHashWithKnownSalt(password, salt)

    /**
     * The check is left to the hasher, which gets the stored hash and salt.
     */
    fun verifyPassword(password: String, hash: String, salt: String): Boolean =
        PasswordService.Hasher.verifyPassword(password, hash, salt)
}
