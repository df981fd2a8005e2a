/*
 * Syncs user data between a Room database and a backend API service, running every call on the IO
 * dispatcher. Registration gathers the user's local accounts, cash flows, repeat metadata,
 * categories and notification data, and sends them to the server in one call. Password and email
 * changes call the server first and write the local user row only afterwards, so if the server
 * call throws, the local row is left untouched.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.dto.NotificationSettingsDto
import ru.pritabex.apprageledger.model.dto.ReminderDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.service.api.BackApiService

class AppRepository(
    private val db: AppDatabase,
    private val backApiService: BackApiService
) {

    // ═══════════════════════════════════════════
    //  REGISTER ON SERVER
    // ═══════════════════════════════════════════
    suspend fun registerOnServer(user: User): Int = withContext(Dispatchers.IO) {
        // Cash flows and repeat metadata are fetched for each account uuid and flattened into
        // single lists, so a login with no accounts sends three empty lists.
        val accounts    = db.accountDao().getAllByLogin(user.login)
        val cashFlows   = accounts.flatMap { db.cashFlowDao().getAllCashFlowsByAccountId(it.uuid) }
        val repeatingsRaw = accounts.flatMap { db.metadataRepeatDao().getAllByAccountId(it.uuid) }
        val settings    = db.notificationDao().getSettings(user.login)
        val reminders   = db.notificationDao().getReminders(user.login)
        val categories  = db.categoryDao().getAllForUser(user.login)

        // Null when no settings row exists for this login; the null is passed on to the API
        // unchanged.
        val settingsDto = settings?.let {
            NotificationSettingsDto(
                enabled        = it.enabled,
                defaultsSeeded = it.defaultsSeeded
            )
        }
        val remindersDto = reminders.map {
            ReminderDto(it.uuid, it.hour, it.minute, it.enabled, it.lastDate)
        }

        backApiService.registration(
            user, accounts, cashFlows, repeatingsRaw, categories, settingsDto, remindersDto
        )
        // The Int result of this function is the value this transaction block returns, which is
        // the userDao update result.
        db.withTransaction {
            db.userDao().update(user)
        }
    }

    // ═══════════════════════════════════════════
    //  CHANGE PASSWORD (on server, then locally)
    // ═══════════════════════════════════════════
    suspend fun changePasswordRemote(
        login: String,
        oldHash: String,
        newHash: String,
        newSalt: String
    ): Int = withContext(Dispatchers.IO) {
        backApiService.changePassword(oldHash, newHash, newSalt)
        // Save new hash+salt locally only after server succeeds
        val existing = db.userDao().getUserByLogin(login)
            ?: error("Локальный пользователь не найден")
        db.withTransaction {
            db.userDao().update(existing.copy(password = newHash, salt = newSalt))
        }
    }

    // ═══════════════════════════════════════════
    //  CHANGE EMAIL (on server, then locally)
    // ═══════════════════════════════════════════
    suspend fun changeEmailRemote(login: String, email: String): Int = withContext(Dispatchers.IO) {
        backApiService.changeEmail(email)
        // Same order as the password change: the server is updated first, then the local row is
        // read, and a missing row throws.
        val existing = db.userDao().getUserByLogin(login)
            ?: error("Локальный пользователь не найден")
        val updated = existing.copy(email = email)
        db.withTransaction {
            db.userDao().update(updated)
        }
    }

    // ═══════════════════════════════════════════
    //  GET
    // ═══════════════════════════════════════════
    suspend fun getAllAccountsByLogin(login: String): List<Account> = withContext(Dispatchers.IO) {
        db.accountDao().getAllByLogin(login)
    }

}
