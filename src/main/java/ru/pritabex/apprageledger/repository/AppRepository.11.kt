/*
 * Runs repository calls on Dispatchers.IO so database work stays off the caller's thread. Each
 * account change runs inside one Room transaction, and the account methods return failures as a
 * Result instead of throwing. Names are validated before the transaction opens, so a rejected name
 * fails without touching the database.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.Account

class AppRepository(private val db: AppDatabase) {

    /**
     * Unlike the account methods, any exception from restoreEarly reaches the caller rather than
     * becoming a failed Result.
     */
    suspend fun restoreEarlyRepayment(id: Long, login: String) {
        withContext(Dispatchers.IO) { db.creditDao().restoreEarly(id, login) }
    }

    suspend fun createAccount(
        login: String,
        name: String,
        ignoreLimit: Boolean = false,
        challengeKey: String? = null
    ): Result<Account> = withContext(Dispatchers.IO) {
        try {
            val resolvedName = validateAccountName(name)
            // Creation runs in one transaction, so its reads and writes commit or roll back
            // together.
            db.withTransaction {
                createAccountInTransaction(login, ignoreLimit, challengeKey, resolvedName)
            }
        } catch (e: Exception) {
            // Any exception, including a name rejected by validateAccountName, becomes a failed
            // Result.
            Result.failure(e)
        }
    }

    suspend fun moveAccount(uuid: String, delta: Int): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            db.withTransaction { moveAccountInTransaction(uuid, delta) }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun renameAccount(uuid: String, name: String): Result<Account> = withContext(Dispatchers.IO) {
        try {
            val resolvedName = validateAccountName(name)
            db.withTransaction { renameAccountInTransaction(uuid, resolvedName) }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteAccountByUuid(uuid: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            db.withTransaction { deleteAccountByUuidInTransaction(uuid) }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
