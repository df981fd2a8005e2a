/*
 * Written from its one caller, CalendarActivity's logout: the exit sync of a login is the
 * SyncWorker work queued under that login's unique name, and cancel drops any that is still
 * pending so no sync runs after the user has left. schedule queues it (SplashActivity, when the
 * exit sync fails) so SyncWorker retries once the network is there.
 */
package ru.pritabex.apprageledger.service

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf

object ExitSyncScheduler {
    fun schedule(context: Context, login: String) {
        val request = OneTimeWorkRequest.Builder(SyncWorker::class.java)
            .setInputData(workDataOf(SyncWorker.KEY_LOGIN to login))
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        WorkManager.getInstance(context).enqueueUniqueWork("exit_sync_$login", ExistingWorkPolicy.REPLACE, request)
    }

    fun cancel(context: Context, login: String) {
        WorkManager.getInstance(context).cancelUniqueWork("exit_sync_$login")
    }
}
