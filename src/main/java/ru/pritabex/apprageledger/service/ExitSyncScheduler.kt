/*
 * Written from its one caller, CalendarActivity's logout: the exit sync of a login is the
 * SyncWorker work queued under that login's unique name, and cancel drops any that is still
 * pending so no sync runs after the user has left.
 */
package ru.pritabex.apprageledger.service

import android.content.Context
import androidx.work.WorkManager

object ExitSyncScheduler {
    fun cancel(context: Context, login: String) {
        WorkManager.getInstance(context).cancelUniqueWork("exit_sync_$login")
    }
}
