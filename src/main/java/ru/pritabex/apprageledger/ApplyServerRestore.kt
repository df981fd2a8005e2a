/*
 * Applies a previewed server backup, pulls the merged server data back into local storage and
 * clears the user's pending-restore state before reloading the screen. The progress bar covers the
 * whole sequence, and any failure becomes a snackbar instead of propagating.
 */
package ru.pritabex.apprageledger

import android.widget.ProgressBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.model.dto.BackupData
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.service.SyncService
import ru.pritabex.apprageledger.utils.hideProgressBar
import ru.pritabex.apprageledger.utils.showProgressBar
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.showToast

internal suspend fun CalendarActivity.applyServerRestore(
    progressBar: ProgressBar?,
    previewToken: String,
    backup: BackupData
) {
    showProgressBar(progressBar!!, window)
    try {
        val repo = AppRepository(this)
        ensureBackupToken(repo)
        // A blank token fails here as IllegalStateException and is caught below like any other
        // error.
        check(previewToken.isNotBlank()) { "Нет preview-токена" }

        repo.applyBackup(backup, previewToken)

        val merged = withContext(Dispatchers.IO) { repo.getAllData() }
        // getOrThrow rethrows a failed replace, so the pending-restore flags below are left
        // uncleared.
        SyncService(this).replaceLocalFromServer(merged!!).getOrThrow()
        repo.setRestorePending(userDto.login, false)
        repo.clearPendingRestore(userDto.login)
        repo
            .getUserByLogin(userDto.login)
            ?.let { userDto = it.toDto() }

        reloadAfterBackup()
        showToast(this, getString(R.string.backup_merge_success))
    } catch (e: Exception) {
        showSnackbar(this, getString(R.string.backup_error, e.message ?: "неизвестная ошибка"))
    } finally {
        // Runs on success and failure alike, so the bar is hidden even after an error.
        hideProgressBar(progressBar!!, window)
    }
}
