/*
 * Restores a backup file for the signed-in user. It reads the JSON off the main thread, parses it
 * into BackupData and checks that it belongs to the current login. Then it either restores locally
 * or, for paid subscriptions, fetches a server preview and applies the restore once the user
 * confirms. The finally block hides the progress bar on every exit path.
 */
package ru.pritabex.apprageledger

import android.net.Uri
import android.widget.ProgressBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.dto.BackupData
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.hideProgressBar
import ru.pritabex.apprageledger.utils.showProgressBar
import ru.pritabex.apprageledger.utils.showSnackbar

internal suspend fun CalendarActivity.runImportBackup(progressBar: ProgressBar, uri: Uri) {
    showProgressBar(progressBar, window)
    try {
        val json = withContext(Dispatchers.IO) { readBackupJson(uri) }
        val backupData =
            GrossBuhApp.gson.fromJson(json, BackupData::class.java)
                ?: throw IllegalArgumentException("Пустой файл резервной копии")
        // A backup made under a different login is rejected before any restore starts.
        if (backupData.login != userDto.login) {
            throw IllegalArgumentException("Резервная копия другого пользователя")
        }
        when {
            // Incomplete registration and the FREE subscription both restore locally and differ
            // only in the freeSubscription flag.
            !userDto.regComplete -> localRestore(json, betaRestore = false)
            userDto.subscription == SubscriptionType.FREE -> localRestore(json, betaRestore = true)
            else -> {
                val repository = AppRepository(this)
                ensureBackupToken(repository)
                val preview = withContext(Dispatchers.IO) { repository.previewBackup(backupData)!! }
                // The bar is hidden before the preview dialog because the actual restore runs
                // later, in the callback passed to showBackupPreview.
                hideProgressBar(progressBar, window)
                showBackupPreview(preview) {
                    applyServerRestore(json, backupData, preview.previewToken.orEmpty())
                }
            }
        }
    } catch (e: Exception) {
        // Any failure, including the empty-file and wrong-user checks above, ends here as a
        // snackbar with the exception message.
        showSnackbar(
            this,
            getString(R.string.backup_error, e.message ?: "неизвестная ошибка")
        )
    } finally {
        hideProgressBar(progressBar, window)
    }
}
