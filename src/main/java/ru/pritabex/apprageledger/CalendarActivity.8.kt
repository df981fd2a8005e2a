/*
 * Shows the signed-in user's state in the navigation drawer header and in a profile dialog, and
 * runs JSON backup export and import through the system document picker. The fields userDto,
 * syncError and serverRegistrationRejected feed both the header text and the dialog message.
 * activeScenario blocks any backup work while it is set. Export goes from the backup menu to the
 * create-document launcher and then to exportBackupTo. Import goes from the backup menu to the
 * open-document launcher, then to a confirmation dialog, then to importBackupFrom.
 */
package ru.pritabex.apprageledger

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.adapter.DayAdapter
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.fragments.AccountSelectionDialogFragment
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.fragments.ChangeIdentityDialogFragment
import ru.pritabex.apprageledger.fragments.EditBalanceFragment
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Scenario
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.showToast
import ru.pritabex.apprageledger.utils.styleAppDialog

/**
 * The activity itself implements the listed listener interfaces, so those fragments, the adapter
 * and the navigation view report their results back to this object.
 */
class CalendarActivity : AppCompatActivity(),
    EditBalanceFragment.OnCompleteListener,
    DayAdapter.OnSelectedDateListener,
    ChangeDateFragment.OnCompleteListener,
    NavigationView.OnNavigationItemSelectedListener,
    AccountSelectionDialogFragment.OnAccountSelectedListener,
    ChangeIdentityDialogFragment.OnIdentityChangedListener {


    /**
     * Both the header and the profile dialog read this without any check, so it must be assigned
     * before either of them runs.
     */
    private lateinit var userDto: UserDto
    /**
     * While this is non-null, the backup menu and the import confirmation show a snackbar and
     * return without doing anything.
     */
    private var activeScenario: Scenario? = null

    private lateinit var navProfileLogin: TextView
    private lateinit var navProfileStatus: TextView
    private lateinit var navProfileSubscription: TextView
    private var syncError: String? = null // Текст последней ошибки синхронизации

    /**
     * Both launchers are registered as field initializers, so registration happens while the
     * activity is being constructed, before it starts, as the Activity Result API requires. A null
     * uri means the user closed the picker, and then nothing happens.
     */
    private val backupExportLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri -> if (uri != null) exportBackupTo(uri) }

    private val backupImportLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> if (uri != null) confirmImportBackup(uri) }

    /**
     * When true, this outranks syncError in both the status line and the dialog message.
     */
    private var serverRegistrationRejected = false

    /**
     * Header views are bound elsewhere; until that happens this returns without changing anything,
     * so it can be called early without risk.
     */
    private fun renderProfileHeader() {
        // Шапка навигации ещё не создана
        if (!::navProfileLogin.isInitialized) return
        val identity = if (userDto.simpleReg) getString(R.string.profile_guest) else userDto.login
        // The second part is the creator label or the subscription's display name; a guest gets
        // the guest label followed by one of those.
        navProfileLogin.text = identity + " · " + if (userDto.isCreator) {
            getString(R.string.profile_creator)
        } else {
            userDto.subscription.displayName
        }

        navProfileSubscription.visibility = View.GONE

        // Логика статусов:
        val statusText = when {
            userDto.simpleReg -> getString(R.string.profile_guest)
            serverRegistrationRejected -> getString(R.string.profile_rejected)
            syncError != null -> getString(R.string.profile_sync_error)
            userDto.subscription == SubscriptionType.FREE -> getString(R.string.profile_local)
            userDto.regComplete -> getString(R.string.profile_synced)
            else -> getString(R.string.profile_local)
        }
        navProfileStatus.text = statusText
    }

    private fun showProfileDialog() {
        // The branches follow the same order as the header's status, so the dialog message always
        // matches the status line.
        val message = when {
            userDto.simpleReg -> getString(R.string.profile_guest_message)
            serverRegistrationRejected -> getString(R.string.profile_rejected_message, userDto.login)
            syncError != null -> getString(R.string.profile_sync_error_message, syncError)
            userDto.subscription == SubscriptionType.FREE -> getString(R.string.profile_plus_local_message, userDto.login)
            userDto.regComplete -> getString(R.string.profile_synced_message, userDto.login)
            else -> getString(R.string.profile_local_message, userDto.login)
        }

        val dialogView = layoutInflater.inflate(R.layout.dialog_profile, null)
        dialogView.findViewById<TextView>(R.id.profile_message).text = message
        // The dialog is created but not shown yet, so the button listeners below can capture it
        // and dismiss it before acting.
        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.profile_title)
            .setView(dialogView)
            .create()

        // Кнопка Бэкапа: ВСЕГДА ВИДНА
        dialogView.findViewById<TextView>(R.id.profile_backup_button).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                dialog.dismiss()
                showBackupMenu()
            }
        }

        dialogView.findViewById<TextView>(R.id.profile_sync_button).apply {
            visibility = if (userDto.simpleReg) View.GONE else View.VISIBLE
            setOnClickListener {
                dialog.dismiss()
                syncNow(true)
            }
        }
        dialogView.findViewById<TextView>(R.id.profile_identity_button).apply {
            // Identity can only be changed by a user who is not a guest and whose registration is
            // not complete.
            visibility = if (userDto.simpleReg || userDto.regComplete) View.GONE else View.VISIBLE
            setOnClickListener {
                dialog.dismiss()
                ChangeIdentityDialogFragment.newInstance(userDto.login)
                    .show(supportFragmentManager, "change_identity")
            }
        }

        // Styling and width are applied only after show. The width is the screen width minus 24dp
        // on each side; for example, at density 2.75 px24 is 66, so a 1080px screen gives a width
        // of 948px.
        dialog.show()
        dialog.styleAppDialog()
        val px24 = (24f * resources.displayMetrics.density).toInt()
        dialog.window?.setLayout(resources.displayMetrics.widthPixels - px24 * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun showBackupMenu() {
        if (activeScenario != null) {
            showSnackbar(this, "Сначала выйдите из режима «Если»")
            return
        }
        MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.backup_title)
            .setItems(arrayOf(getString(R.string.backup_export), getString(R.string.backup_import))) { _, which ->
                when (which) {
                    // which is the index in the items array: 0 is export, 1 is import.
                    // LocalDate.now() prints as yyyy-MM-dd, so each suggested file name carries
                    // the current date.
                    0 -> backupExportLauncher.launch("grossbuh-backup-${LocalDate.now()}.json")
                    1 -> backupImportLauncher.launch(arrayOf("application/json", "text/plain", "*/*"))
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show().styleAppDialog()
    }

    private fun exportBackupTo(uri: Uri) {
        // Building and writing run on Dispatchers.IO. The toast and snackbar run back on
        // lifecycleScope's main dispatcher, and the job is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            try {
                val backupJson = withContext(Dispatchers.IO) { buildBackupJson(this@CalendarActivity) }
                withContext(Dispatchers.IO) { writeBackupFile(this@CalendarActivity, uri, backupJson) }
                showToast(this@CalendarActivity, getString(R.string.backup_export_success))
            } catch (e: Exception) {
                // Any exception from building or writing becomes a snackbar, with fallback text
                // when the exception has no message.
                showSnackbar(this@CalendarActivity, getString(R.string.backup_error, e.message ?: "неизвестная ошибка"))
            }
        }
    }

    private fun confirmImportBackup(uri: Uri) {
        // This check repeats the one in the backup menu because the picker result comes back
        // later.
        if (activeScenario != null) {
            showSnackbar(this, "Сначала выйдите из режима «Если»")
            return
        }
        MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.backup_import_confirm_title)
            .setMessage(R.string.backup_import_confirm_message)
            .setPositiveButton(R.string.backup_import_confirm) { _, _ -> importBackupFrom(uri) }
            .setNegativeButton(R.string.cancel, null)
            .show().styleAppDialog()
    }

    private fun importBackupFrom(uri: Uri) {
        val progress = findViewById<ProgressBar>(R.id.progress_bar_calendar)
        // The progress bar is looked up here and passed to runBackupImport together with the
        // activity and the uri.
        lifecycleScope.launch { runBackupImport(progress, this@CalendarActivity, uri) }
    }

}
