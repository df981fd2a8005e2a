/*
 * Shows a server preview of a pending backup restore before anything is applied. A repository is
 * built for the activity and a backup token is ensured. previewBackup then runs on the IO
 * dispatcher. The preview dialog gets a callback that calls applyServerRestore with the original
 * JSON, the backup and the returned preview token.
 */
package ru.pritabex.apprageledger

import android.widget.ProgressBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.model.dto.BackupData
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.hideProgressBar
import ru.pritabex.apprageledger.utils.showProgressBar
import ru.pritabex.apprageledger.utils.showSnackbar

internal suspend fun CalendarActivity.previewPendingRestore(
    progressBar: ProgressBar,
    activity: CalendarActivity,
    backup: BackupData,
    json: String
) {
    showProgressBar(progressBar, activity.window)
    try {
        val repo = AppRepository(activity)
        activity.ensureBackupToken(repo)
        val upload = withContext(Dispatchers.IO) {
            repo.previewBackup(backup)!!
        }
        // The spinner is hidden before the dialog appears, and the finally block calls hide again
        // afterwards.
        hideProgressBar(progressBar, activity.window)
        activity.showBackupPreview(upload) {
            activity.applyServerRestore(json, backup, upload.previewToken ?: "")
        }
    } catch (e: Exception) {
        showSnackbar(
            activity, getString(
                R.string.backup_error,
                e.message ?: "неизвестная ошибка"
            )
        )
    } finally {
        hideProgressBar(progressBar, activity.window)
    }
}
