/*
 * Restores a user's backup and then refreshes the calendar screen. A local restore imports backup
 * JSON through AppRepository. In beta mode it records the restore as pending and keeps the JSON;
 * otherwise it clears both. A server restore first fetches a preview report and shows it in a
 * dialog, and applies it with the preview's token only after the user confirms. Both server calls
 * make sure an access token is usable first. Every successful path ends in reloadAfterBackup,
 * which reloads data through the view model and redraws.
 */
package ru.pritabex.apprageledger

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import java.time.LocalDate
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.DayAdapter
import ru.pritabex.apprageledger.adapter.MonthAdapter
import ru.pritabex.apprageledger.fragments.AccountSelectionDialogFragment
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.fragments.ChangeIdentityDialogFragment
import ru.pritabex.apprageledger.fragments.EditBalanceFragment
import ru.pritabex.apprageledger.model.dto.BackupData
import ru.pritabex.apprageledger.model.dto.BackupReportDto
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.showToast
import ru.pritabex.apprageledger.utils.styleAppDialog
import ru.pritabex.apprageledger.viewmodel.CalendarViewModel

class CalendarActivity : AppCompatActivity(), EditBalanceFragment.OnCompleteListener,
    DayAdapter.OnSelectedDateListener, ChangeDateFragment.OnCompleteListener,
    NavigationView.OnNavigationItemSelectedListener, AccountSelectionDialogFragment.OnAccountSelectedListener,
    ChangeIdentityDialogFragment.OnIdentityChangedListener
{

    // Replaced by copies during restore so that restorePending matches the flag stored in the
    // repository; it must be assigned before any restore method runs.
    lateinit var userDto: UserDto
    private lateinit var changeAccount : TextView

    lateinit var viewModel : CalendarViewModel

    lateinit var monthAdapter : MonthAdapter

    // The date whose day data and month view are reloaded after a restore; it starts as today.
    var selectedDate: LocalDate = LocalDate.now()

    private suspend fun localRestore(json: String, betaRestore: Boolean) {
        val repository = AppRepository(this)
        repository.importBackup(userDto.login, json)
            .onSuccess { count ->
                if (betaRestore) {
                    // The pending flag and the saved JSON are written together, so the flag always
                    // has a payload to go with it.
                    repository.setRestorePending(userDto.login, true)
                    repository.savePendingRestore(userDto.login, json)
                    userDto = userDto.copy(restorePending = true)
                } else {
                    // A normal restore clears both the flag and any saved JSON, so no older
                    // pending payload is left behind.
                    repository.setRestorePending(userDto.login, false)
                    repository.clearPendingRestore(userDto.login)
                    userDto = userDto.copy(restorePending = false)
                }
                // The screen is reloaded before the toast, which reports the imported count
                // supplied by importBackup.
                reloadAfterBackup()
                showToast(this, getString(R.string.backup_import_success, count))
                if (betaRestore) {
                    showSnackbar(this, getString(R.string.backup_pending_local))
                }
            }
            .onFailure { error ->
                showSnackbar(this, getString(R.string.backup_error, error.message ?: "неизвестная ошибка"))
            }
    }

    private fun showBackupPreview(preview: BackupReportDto, onApply: () -> Unit) {
        // Each line is "updated/total" plus a skipped count, for example "3/5, пропущено 2".
        // Warnings follow a blank line, and trim removes the newline after the last bullet.
        val message = buildString {
            append("Счета: обновлено ${preview.accountsUpdated}/${preview.accountsTotal}, пропущено ${preview.accountsSkipped}\n")
            append("Серии: обновлено ${preview.seriesUpdated}/${preview.seriesTotal}, пропущено ${preview.seriesSkipped}\n")
            append("РиД: добавлено ${preview.cashFlowsAdded}, обновлено ${preview.cashFlowsUpdated}, пропущено ${preview.cashFlowsSkipped}\n")
            append("Категории: обновлено ${preview.categoriesUpdated}/${preview.categoriesTotal}, пропущено ${preview.categoriesSkipped}\n")
            append("Напоминания: обновлено ${preview.remindersUpdated}/${preview.remindersTotal}, пропущено ${preview.remindersSkipped}")
            if (preview.warnings.isNotEmpty()) {
                append("\n\n")
                preview.warnings.forEach { warning ->
                    append("• ").append(warning).append("\n")
                }
            }
        }.trim()

        // Only the positive button runs onApply; the negative button just dismisses the dialog.
        styleAppDialog(
            MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
                .setTitle(R.string.backup_preview_title)
                .setMessage(message)
                .setPositiveButton(R.string.backup_apply) { _, _ -> onApply() }
                .setNegativeButton(R.string.cancel, null)
                .show()
        )
    }

    private fun previewPendingRestore(json: String, prevBackup: BackupData) {
        val progressBar : ProgressBar = findViewById(R.id.progress_bar_calendar)
        // The progress bar is hidden whether the preview succeeds or fails, because the result is
        // checked only after it is hidden.
        lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE
            val repository = AppRepository(this@CalendarActivity)
            // Any login failure inside ensureBackupToken is swallowed, so previewRestore still
            // runs and reports its own error.
            ensureBackupToken(repository)
            val result = repository.previewRestore(prevBackup)
            progressBar.visibility = View.GONE
            result
                .onSuccess { preview ->
                    showBackupPreview(preview.report) {
                        // The token from this preview is passed on, together with the same
                        // BackupData, so the apply step refers to the report the user just saw.
                        applyServerRestore(json, prevBackup, preview.previewToken)
                    }
                }
                .onFailure { error ->
                    showSnackbar(
                        this@CalendarActivity,
                        getString(R.string.backup_error, error.message ?: "неизвестная ошибка")
                    )
                }
        }
    }

    private fun applyServerRestore(json: String, preview: BackupData, previewToken: String) {
        val progressBar : ProgressBar = findViewById(R.id.progress_bar_calendar)
        lifecycleScope.launch {
            progressBar.visibility = View.VISIBLE
            val repository = AppRepository(this@CalendarActivity)
            ensureBackupToken(repository)
            // The arguments are passed in the order applyRestore takes them: the token first, then
            // the backup data.
            val result = repository.applyRestore(previewToken, preview)
            progressBar.visibility = View.GONE
            result
                .onSuccess {
                    // Only success triggers a reload; a failure leaves the screen as it was and
                    // shows a snackbar.
                    reloadAfterBackup()
                }
                .onFailure { error ->
                    showSnackbar(
                        this@CalendarActivity,
                        getString(R.string.backup_error, error.message ?: "неизвестная ошибка")
                    )
                }
        }
    }

    // Logs in again with the stored credentials when the access token can't be refreshed
    private suspend fun ensureBackupToken(repository: AppRepository) {
        // A successful refresh skips the login.
        if (repository.ensureFreshAccessToken()) {
            return
        }
        // If the user is not stored locally, the method returns without logging in.
        val user = repository.getUserByLogin(userDto.login) ?: return
        // Uses the stored login and hash; an exception is discarded, so callers never fail here.
        runCatching { repository.login(user.login, user.hash) }
    }

    private fun reloadAfterBackup() {
        lifecycleScope.launch {
            viewModel.loadProfile(userDto)
            // The account label is updated only when a profile has been loaded.
            viewModel.profile.value?.let { profile ->
                changeAccount.text = profile.lastAccName
            }
            // Day data is loaded for the selected date before the cash flows are rendered from it.
            viewModel.loadDayData(userDto, selectedDate)
            viewModel.loadAccounts(userDto.login)
            renderCashFlows()
            monthAdapter.updateData(selectedDate)
            renderProfileHeader()
        }
    }
}
