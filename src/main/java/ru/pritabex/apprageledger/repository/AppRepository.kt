/*
 * Keeps per-login restore state in two places: a restorePending flag on the stored user row, and a
 * pending restore JSON string in private preferences keyed by login.
 */
package ru.pritabex.apprageledger.repository

import android.content.Context
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.service.api.BackApiService

class AppRepository(
    private val context: Context,
) {
    internal val db = AppDatabase.getDatabase(context)

    private val backApiService = BackApiService(context)

    // Marks the stored user as waiting for a restore; does nothing if the login is unknown.
    suspend fun setRestorePending(login: String?, pending: Boolean) {
        val u = db.userDao().getUserByLogin(login) ?: return
        // Only restorePending changes, and the copied row is written back whole.
        db.userDao().updateUser(u.copy(restorePending = pending))
    }

    /**
     * Save, read and clear must use the same "backup_restore" file and "pending_" prefix, so login
     * "ann" always maps to the key "pending_ann".
     */
    fun savePendingRestore(login: String, json: String) {
        context.getSharedPreferences("backup_restore", Context.MODE_PRIVATE)
            .edit().putString("pending_$login", json).apply()
    }

    /**
     * Returns null when nothing is saved for this login.
     */
    fun pendingRestore(login: String): String? =
        context.getSharedPreferences("backup_restore", Context.MODE_PRIVATE)
            .getString("pending_$login", null)

    fun clearPendingRestore(login: String) {
        context.getSharedPreferences("backup_restore", Context.MODE_PRIVATE)
            .edit().remove("pending_$login").apply()
    }

}
