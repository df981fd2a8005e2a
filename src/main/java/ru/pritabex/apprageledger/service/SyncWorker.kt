/*
 * Runs a background sync as a WorkManager coroutine worker for the user whose login comes in the
 * input data. It returns success without syncing when the user is missing, a scenario is active or
 * the subscription is free. Otherwise it maps the sync result to success, permanent failure or
 * retry.
 */
package ru.pritabex.apprageledger.service

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.service.api.NetworkException

class SyncWorker(
    appContext: Context,
    params: WorkerParameters,
) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // A missing login is a permanent failure, while a missing user counts as success.
        val login = inputData.getString(KEY_LOGIN) ?: return Result.failure()
        val repository = AppRepository(applicationContext)
        val user = repository.getUserByLogin(login)?.toDto()
            ?: return Result.success()
        // no background sync while a scenario is active
        if (repository.getActiveScenario(login) != null) return Result.success()
        // free subscription never syncs
        if (user.subscription == SubscriptionType.FREE) return Result.success()
        return SyncService(applicationContext).synchronizeData(user).fold(
            onSuccess = { Result.success() },
            onFailure = { throwable ->
                Log.e(TAG, "background sync failed for $login", throwable)
                when {
                    // client errors are not retried
                    throwable is NetworkException && throwable.code in 400..499 -> Result.failure()
                    // runAttemptCount starts at 0, so with MAX_ATTEMPTS at 5 the work gives up on
                    // its sixth run.
                    runAttemptCount >= MAX_ATTEMPTS -> Result.failure()
                    else -> Result.retry()
                }
            }
        )
    }

    companion object {
        const val KEY_LOGIN = "login"
        private const val TAG = "SyncWorker"
        private const val MAX_ATTEMPTS = 5
    }
}
