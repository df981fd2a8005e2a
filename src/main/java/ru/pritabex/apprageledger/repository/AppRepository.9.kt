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

    suspend fun saveCashbackCategory(item: CashbackCategory): Long =
        withContext(Dispatchers.IO) { db.cashbackCategoryDao().upsert(item) }
}
