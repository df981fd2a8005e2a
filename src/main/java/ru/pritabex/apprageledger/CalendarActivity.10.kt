/*
 * Presents the account and security dialogs of the calendar screen and routes each choice to
 * storage or the backend. A pending restore is offered only to paid users: its JSON is parsed and
 * handed to a preview, while free users are sent to the subscription screen instead. The security
 * sheet builds its action rows at runtime. From there, picking a quick-login mode flows into
 * applyAuthMethod, which may open the PIN dialog first. Password and email changes run only after
 * checkBackendAvailable passes. userDto and subscriptionLauncher must both be assigned before
 * these dialogs are used.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import ru.pritabex.apprageledger.adapter.DayAdapter
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.fragments.AccountSelectionDialogFragment
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.fragments.ChangeIdentityDialogFragment
import ru.pritabex.apprageledger.fragments.EditBalanceFragment
import ru.pritabex.apprageledger.model.dto.BackupData
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.security.CredentialStore
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.security.QuickLoginMode
import ru.pritabex.apprageledger.utils.AuthMethodOption
import ru.pritabex.apprageledger.utils.canUseBiometric
import ru.pritabex.apprageledger.utils.checkForInternet
import ru.pritabex.apprageledger.utils.showAuthMethodDialog
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.showToast
import ru.pritabex.apprageledger.utils.styleAppDialog

/**
 * Implements the completion and selection listeners of several fragments and of DayAdapter, so
 * those components report results straight back to this activity.
 */
class CalendarActivity : AppCompatActivity(),
    EditBalanceFragment.OnCompleteListener,
    DayAdapter.OnSelectedDateListener, ChangeDateFragment.OnCompleteListener,
    NavigationView.OnNavigationItemSelectedListener, AccountSelectionDialogFragment.OnAccountSelectedListener,
    ChangeIdentityDialogFragment.OnIdentityChangedListener {

    /**
     * Supplies the subscription tier and login for the restore check and is sent to
     * SubscriptionActivity; reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var userDto: UserDto

    /**
     * Launched only from the free-tier branch of the restore dialog, carrying userDto under the
     * key of the UserDto simple class name.
     */
    private lateinit var subscriptionLauncher: ActivityResultLauncher<Intent>

    private fun showPendingRestoreDialog() {
        // Free users never reach the stored backup: they get an offer to subscribe, and the method
        // returns right after showing it.
        if (userDto.subscription == SubscriptionType.FREE) {
            styleAppDialog(
                MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
                    .setTitle(R.string.backup_title)
                    .setMessage(R.string.backup_pending_local)
                    .setPositiveButton(R.string.sync_blocked_action) { _, _ ->
                        subscriptionLauncher.launch(
                            Intent(this, SubscriptionActivity::class.java).putExtra(
                                UserDto::class.simpleName,
                                userDto
                            )
                        )
                    }
                    .setNegativeButton(R.string.cancel, null).show()
            )
            return
        }
        val repo = AppRepository(this)
        // The pending backup is stored as raw JSON keyed by the user's login.
        val json = repo.pendingRestore(userDto.login)
        if (json.isNullOrBlank()) {
            showToast(this, getString(R.string.backup_no_pending)); return
        }
        // Malformed JSON becomes null instead of throwing, so a corrupt backup shows the same "no
        // pending" toast as an absent one.
        val data = runCatching {
            GrossBuhApp.gson.fromJson(json, BackupData::class.java)
        }.getOrNull()
        if (data == null) {
            showToast(this, getString(R.string.backup_no_pending)); return
        }
        // Both the raw JSON and the parsed BackupData go to the preview, which lets it show the
        // data without parsing again.
        styleAppDialog(
            MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
                .setTitle(R.string.backup_title)
                .setMessage(R.string.backup_pending_paid)
                .setPositiveButton(R.string.backup_apply) { _, _ ->
                    // Не применяем бэкап вслепую: сперва показываем предпросмотр.
                    previewPendingRestore(json, data)
                }
                .setNegativeButton(R.string.cancel, null).show()
        )
    }

    private fun showSecurityDialog() {
        val sheetView = layoutInflater.inflate(R.layout.dialog_security, null)
        val actions = sheetView.findViewById<LinearLayout>(R.id.security_actions)
        // Holds the current QuickLoginMode despite its name. The auth-method row's label is built
        // from it once, when the sheet opens.
        val guardEnabled = AuthPreferences.get(this)

        addSecurityAction(
            actions,
            R.drawable.icon_login,
            getString(R.string.security_auth_method, authMethodLabel(guardEnabled))
        ) {
            showQuickLoginChooser()
        }
        addSecurityAction(actions, R.drawable.icon_pass, getString(R.string.security_change_password)) {
            // Password and email changes need the backend, so they are gated by
            // checkBackendAvailable. Changing the auth method and deleting the account are not
            // gated here.
            if (checkBackendAvailable()) showChangePasswordDialog()
        }
        addSecurityAction(actions, R.drawable.icon_email, getString(R.string.security_change_email)) {
            if (checkBackendAvailable()) showChangeEmailDialog()
        }
        addSecurityAction(
            actions,
            R.drawable.icon_remove_done,
            getString(R.string.security_delete_account),
            destructive = true
        ) {
            showDeleteAccountDialog()
        }

        val dialog = AlertDialog.Builder(this, R.style.AccountDialogTheme)
            .setView(sheetView)
            .create()
        // A transparent window background lets the inflated layout's own background and shape show
        // instead of the default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    private fun addSecurityAction(
        container: LinearLayout,
        iconRes: Int,
        title: String,
        destructive: Boolean = false,
        onClick: () -> Unit
    ) {
        // Passing the container with attachToRoot false gives the row the container's layout
        // params without attaching it. addView below attaches it, so rows appear in the order the
        // calls are made.
        val row = layoutInflater.inflate(R.layout.item_security_action, container, false)
        row.findViewById<ImageView>(R.id.security_icon).setImageResource(iconRes)
        row.findViewById<TextView>(R.id.security_title).apply {
            text = title
            // Destructive actions, such as account deletion, are tinted soft red to set them
            // apart.
            if (destructive) setTextColor(ContextCompat.getColor(this@CalendarActivity, R.color.soft_red))
        }
        row.setOnClickListener { onClick() }
        container.addView(row)
    }

    private fun authMethodLabel(mode: QuickLoginMode): String = when (mode) {
        QuickLoginMode.QUICK -> getString(R.string.quick_login_quick)
        // A device may lose biometric support after the mode was saved. In that case the label
        // reports biometrics as unavailable rather than naming the stored mode.
        QuickLoginMode.BIOMETRIC -> if (canUseBiometric(this)) {
            getString(R.string.quick_login_biometric)
        } else {
            getString(R.string.security_auth_biometric_unavailable)
        }
        QuickLoginMode.PIN -> getString(R.string.quick_login_pin)
        QuickLoginMode.PASSWORD -> getString(R.string.quick_login_password)
    }

    // Выбор способа быстрого входа; биометрия предлагается только если доступна.
    private fun showQuickLoginChooser() {
        val current = AuthPreferences.get(this)
        val options = mutableListOf(
            AuthMethodOption(
                mode = QuickLoginMode.QUICK,
                title = getString(R.string.quick_login_quick),
                description = getString(R.string.quick_login_quick_desc),
                iconRes = R.drawable.icon_sync
            ),
            AuthMethodOption(
                mode = QuickLoginMode.PIN,
                title = getString(R.string.quick_login_pin),
                description = getString(R.string.quick_login_pin_desc),
                iconRes = R.drawable.icon_pass
            ),
            AuthMethodOption(
                mode = QuickLoginMode.PASSWORD,
                title = getString(R.string.quick_login_password),
                description = getString(R.string.quick_login_password_desc),
                iconRes = R.drawable.icon_login
            )
        )
        // Inserting at index 1 gives the order QUICK, BIOMETRIC, PIN, PASSWORD. Without biometrics
        // the order is QUICK, PIN, PASSWORD.
        if (canUseBiometric(this)) {
            options.add(
                1,
                AuthMethodOption(
                    mode = QuickLoginMode.BIOMETRIC,
                    title = getString(R.string.quick_login_biometric),
                    description = getString(R.string.quick_login_biometric_desc),
                    iconRes = R.drawable.icon_fingerprint_grey
                )
            )
        }

        showAuthMethodDialog(
            activity = this,
            title = getString(R.string.security_auth_title),
            message = getString(R.string.quick_login_setup_message),
            options = options,
            current = current,
            changeActionLabel = if (current == QuickLoginMode.PIN && PinManager.isSet(this)) {
                getString(R.string.security_change_pin)
            } else {
                null
            },
            onChange = {
                showChangePinDialog()
            },
            onPick = { chosen -> applyAuthMethod(chosen) }
        )
    }

    // Применяет новый способ быстрого входа. При переходе на способ без PIN
    // сохранённый PIN стирается. Режим сохраняется только когда способ готов.
    private fun applyAuthMethod(newMode: QuickLoginMode) {
        when (newMode) {
            QuickLoginMode.QUICK, QuickLoginMode.PASSWORD -> {
                PinManager.clear(this)
                AuthPreferences.set(this, newMode)
                showToast(this, getString(R.string.security_auth_saved))
            }
            QuickLoginMode.BIOMETRIC -> {
                // Availability is checked again even though the chooser lists biometrics only when
                // available. On failure nothing is stored and any existing PIN is kept.
                if (!canUseBiometric(this)) {
                    showToast(this, getString(R.string.security_auth_biometric_unavailable))
                    return
                }
                PinManager.clear(this)
                AuthPreferences.set(this, newMode)
                showToast(this, getString(R.string.security_auth_saved))
            }
            QuickLoginMode.PIN -> {
                // Choosing PIN never clears the stored PIN, unlike the other three modes.
                if (PinManager.isSet(this)) {
                    // PIN уже задан — сохраняем только режим.
                    AuthPreferences.set(this, newMode)
                    showToast(this, getString(R.string.security_auth_saved))
                } else {
                    // PIN ещё не задан — сначала просим его задать.
                    showChangePinDialog()
                }
            }
        }
    }

    private fun checkBackendAvailable(): Boolean {
        // Both conditions are required: a connection, and a stored session whose access token is
        // not null or blank. Either failing shows the same snackbar.
        if (!checkForInternet(this) || CredentialStore.get(this)?.accessToken.isNullOrBlank()) {
            showSnackbar(this, getString(R.string.security_requires_backend))
            return false
        }
        return true
    }

    private fun showChangePasswordDialog() {
        val layout = layoutInflater.inflate(R.layout.dialog_change_password, null)
        val currentLayout = layout.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.current_password_layout)
        val newLayout = layout.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.new_password_layout)
        val confirmLayout = layout.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.confirm_password_layout)
        val current = layout.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.current_password)
        val new = layout.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.new_password)
        val confirm = layout.findViewById<com.google.android.material.textfield.TextInputEditText>(R.id.confirm_password)
        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.security_change_password)
            .setView(layout)
            .setPositiveButton(R.string.profile_save, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Errors from the previous attempt are cleared before every check, so only current
                // problems stay marked.
                currentLayout.error = null; newLayout.error = null; confirmLayout.error = null

                val currentText = current.text.toString()
                val newText = new.text.toString()
                val confirmText = confirm.text.toString()
                val invalidNew = !InputValidator.isStrongPassword(newText)
                val invalidRepeat = confirmText != newText

                // All three checks set their errors before the single return, so the user sees
                // every problem at once. For example, a blank current password plus a mismatched
                // repeat marks two fields.
                if (currentText.isBlank()) currentLayout.error = getString(R.string.input_field_error)
                if (invalidNew) newLayout.error = getString(R.string.reg_password_error)
                if (invalidRepeat) confirmLayout.error = getString(R.string.reg_password_error)

                if (currentText.isBlank() || invalidNew || invalidRepeat) return@setOnClickListener

                // The session is read again at click time, so a logout that happens while the
                // dialog is open is caught here.
                val session = CredentialStore.get(this)
                if (session?.userId == null || session.accessToken.isNullOrBlank()) {
                    showToast(this, getString(R.string.sync_requires_login)); return@setOnClickListener
                }

                // Блокируем кнопку до ответа, чтобы повторный клик не запустил
                // второй запрос, пока первый ещё идёт.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
                (application as GrossBuhApp).backend.changePassword(
                    session.userId!!,
                    currentText,
                    newText
                ) { result ->
                    runOnUiThread {
                    // Сохраняем сессию, выданную сервером при смене пароля.
                    if (result.ok && !result.body.accessToken.isNullOrBlank() && result.body.userId != null) {
                        // On success the session issued by the server replaces the stored one. The
                        // PIN manager then receives the new password as UTF-8 bytes.
                        signInToBackend(result.body)
                        PinManager.onPasswordChanged(this, Password(newText.toByteArray(Charsets.UTF_8)))
                    }
                    // The button is re-enabled whatever the outcome, so the user can retry after a
                    // failure.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
                    // The success condition is the same as above. Failure keeps the dialog open
                    // with the entered text, and only a confirmed change dismisses it.
                    if (result.ok && !result.body.accessToken.isNullOrBlank() && result.body.userId != null) {
                        showToast(this, getString(R.string.security_password_changed))
                        dialog.dismiss()
                    } else showToast(this, getString(R.string.security_password_change_error))
                    }
                }
            }
        }
        // Styling is applied to the dialog after it has been shown.
        dialog.show(); styleAppDialog(dialog)
    }
}
