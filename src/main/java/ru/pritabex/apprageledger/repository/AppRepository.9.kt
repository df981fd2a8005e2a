/*
 * Wraps the database DAOs in suspend functions that switch to Dispatchers.IO, so callers can read
 * and change cashback categories and active accounts off the main thread. Every category call is
 * scoped by login, and updates, deletes, activation changes and restores pass LocalDateTime.now()
 * to the DAO. getChangedCashbackCategories returns rows changed since a date, and
 * applyCashbackCategories writes a list back through upsertAll. Default seeding is guarded by both
 * the database and a per-login SharedPreferences flag.
 */
package ru.pritabex.apprageledger.repository

import android.content.Context
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.constants.CashbackDefaults
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashbackCategory

// Repository functions for cashback categories and account lookups, each run
// on the IO dispatcher against the database.
class AppRepository(
    private val context: Context,
    internal val db: AppDatabase
) {
    suspend fun getActiveAccountsByLogin(login: String): List<Account> = withContext(Dispatchers.IO) {
        db.accountDao().getActiveByLogin(login)
    }

    suspend fun getCashbackCategories(login: String): List<CashbackCategory> =
        withContext(Dispatchers.IO) {
            db.cashbackCategoryDao().getActive(login)
        }

    // Seeds the basic cashback categories once per user, only when the user
    // exists and has no active categories yet.
    suspend fun ensureCashbackDefaults(login: String) = withContext(Dispatchers.IO) {
        // A missing user ends the call with nothing written, so defaults are never seeded for an
        // unknown login.
        val user = db.userDao().getUserByLogin(login) ?: return@withContext
        if (db.cashbackCategoryDao().getActive(login).isNotEmpty()) return@withContext
        val prefs = context.getSharedPreferences("cashback_defaults", Context.MODE_PRIVATE)
        val seededKey = "seeded_$login"
        // The flag blocks reseeding after the user has deleted or deactivated every category,
        // which would otherwise leave the active list empty again and bring the defaults back.
        if (prefs.getBoolean(seededKey, false)) return@withContext
        // All seeded rows share this one timestamp.
        val now = LocalDateTime.now()
        db.cashbackCategoryDao().upsertAll(
            CashbackDefaults.BASIC.map {
                CashbackCategory(
                    user = login,
                    bank = "base",
                    bankLabel = "Все банки",
                    categoryCode = it.category,
                    percent = it.percent,
                    updatedAt = now
                )
            }
        )
        // The flag is set only after upsertAll returns, so a failed insert leaves it unset and a
        // later call tries again.
        prefs.edit().putBoolean(seededKey, true).apply()
    }

    suspend fun saveCashbackCategory(item: CashbackCategory): Long =
        withContext(Dispatchers.IO) { db.cashbackCategoryDao().upsert(item) }

    suspend fun deleteCashbackCategory(id: Long, login: String): Unit = withContext(Dispatchers.IO) {
        db.cashbackCategoryDao().markDeleted(id, login, LocalDateTime.now())
    }

    suspend fun setCashbackCategoryActive(id: Long, login: String, active: Boolean): Unit =
        withContext(Dispatchers.IO) {
            db.cashbackCategoryDao().setActive(id, login, active, LocalDateTime.now())
        }

    suspend fun restoreCashbackCategory(id: Long, login: String): Unit = withContext(Dispatchers.IO) {
        db.cashbackCategoryDao().restore(id, login, LocalDateTime.now())
    }

    suspend fun getChangedCashbackCategories(
        login: String,
        fromDate: LocalDateTime
    ): List<CashbackCategory> = withContext(Dispatchers.IO) {
        db.cashbackCategoryDao().getChanged(login, fromDate)
    }

    suspend fun applyCashbackCategories(items: List<CashbackCategory>): Unit =
        withContext(Dispatchers.IO) { db.cashbackCategoryDao().upsertAll(items) }

    /**
     * The seeded flag in SharedPreferences is left untouched here, so after this call
     * ensureCashbackDefaults does not reseed for that login.
     */
    suspend fun deleteCashbackForUser(login: String): Unit = withContext(Dispatchers.IO) {
        db.cashbackCategoryDao().deleteForUser(login)
    }
}
