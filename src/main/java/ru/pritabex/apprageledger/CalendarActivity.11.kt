/*
 * Hosts the ledger's calendar screen and handles its account and security actions: switching
 * accounts, changing password, e-mail, PIN or login, and deleting the account. Each change dialog
 * checks its fields on the UI thread, then launches a coroutine on lifecycleScope that calls the
 * matching CalendarViewModel method and folds the returned Result. On success, userDto is replaced
 * with the user the view model returns, so later calls read the updated login and flags. On
 * failure, a snackbar shows the error message, or a fixed fallback text when the message is null.
 * The fields selectedDate, viewModel and userDto are lateinit, so they must be set before any of
 * these handlers run.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.time.LocalDate
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.DayAdapter
import ru.pritabex.apprageledger.fragments.AccountSelectionDialogFragment
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.fragments.ChangeIdentityDialogFragment
import ru.pritabex.apprageledger.fragments.EditBalanceFragment
import ru.pritabex.apprageledger.manager.SessionManager
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.utils.IdentityValidator
import ru.pritabex.apprageledger.utils.PasswordValidator
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.showToast
import ru.pritabex.apprageledger.utils.styleAppDialog
import ru.pritabex.apprageledger.viewmodel.CalendarViewModel

/**
 * Implements the listener interfaces of the day adapter and of several dialogs and fragments, so
 * they report their results back to this activity.
 */
class CalendarActivity : AppCompatActivity(), EditBalanceFragment.OnCompleteListener, DayAdapter.OnSelectedDateListener,
    ChangeDateFragment.OnCompleteListener, NavigationView.OnNavigationItemSelectedListener,
    AccountSelectionDialogFragment.OnAccountSelectedListener,
    ChangeIdentityDialogFragment.OnIdentityChangedListener {
    private var cashFlowGroups: List<CashFlowGroup> = emptyList()
    lateinit var selectedDate: LocalDate
    lateinit var viewModel: CalendarViewModel
    /**
     * Holds the current user. Every security call reads the login from here, and each successful
     * change replaces it with the updated copy.
     */
    lateinit var userDto: UserDto
    private var loadingCanDismiss: Boolean = false
    /**
     * Cleared by a successful identity change together with syncError, because both describe the
     * login that was just replaced.
     */
    private var serverRegistrationRejected: Boolean = false
    private var syncError: String? = null

    /**
     * Stores the chosen account id before loading, so both loads below use the new account. The
     * steps run in order in one coroutine, so renderCashFlows runs only after both calls return.
     */
    override fun onAccountChanged(account: Account) {
        viewModel.selectedAccountId = account.id
        lifecycleScope.launch {
            viewModel.loadDayData(userDto, selectedDate)
            viewModel.loadProfile(userDto)
            renderCashFlows()
        }
    }

    /**
     * Checks credentials in one of two ways. When regComplete is exactly false, onSuccess runs at
     * once with no server check. When it is true or null, the check goes through the view model
     * and runs one of the two callbacks.
     */
    private fun validateUserCredentials(password: String?, onFailure: () -> Unit, onSuccess: () -> Unit) {
        if (userDto.regComplete == false) {
            onSuccess()
            return
        }

        lifecycleScope.launch {
            val isValid = viewModel.validateUserCredentials(userDto.login, password)
            if (isValid) {
                onSuccess()
            } else {
                onFailure()
            }
        }
    }

    private fun showChangePasswordDialog() {
        // Inflated with a null parent because the dialog builder attaches the view itself.
        val view = layoutInflater.inflate(R.layout.dialog_change_password, null)
        val passwordLayout = view.findViewById<TextInputLayout>(R.id.current_password_layout)
        val newPasswordLayout = view.findViewById<TextInputLayout>(R.id.new_password_layout)
        val confirmLayout = view.findViewById<TextInputLayout>(R.id.confirm_password_layout)
        val passwordField = view.findViewById<TextInputEditText>(R.id.current_password)
        val newPasswordField = view.findViewById<TextInputEditText>(R.id.new_password)
        val confirmField = view.findViewById<TextInputEditText>(R.id.confirm_password)

        // The positive button gets a null listener here. The real listener is set in the show
        // listener, so a failed check does not close the dialog.
        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.security_change_password)
            .setView(view)
            .setPositiveButton(R.string.profile_save, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.setOnShowListener {
            // getButton only returns the button once the dialog is shown, which is why this is
            // wired inside setOnShowListener.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val password = passwordField.text?.toString().orEmpty()
                val newPassword = newPasswordField.text?.toString().orEmpty()
                val confirmPassword = confirmField.text?.toString().orEmpty()
                // All three errors are set before the combined check below, so every bad field is
                // marked at once rather than one per tap.
                passwordLayout.error = if (password.isBlank()) getString(R.string.password) else null
                newPasswordLayout.error = PasswordValidator.validate(newPassword)
                // Compared even when the new password failed validation, so a mismatch is reported
                // at the same time.
                confirmLayout.error = if (newPassword != confirmPassword) {
                    getString(R.string.security_passwords_mismatch)
                } else {
                    null
                }
                if (passwordLayout.error != null || newPasswordLayout.error != null || confirmLayout.error != null) {
                    return@setOnClickListener
                }
                lifecycleScope.launch {
                    changePassword(password, newPassword, dialog)
                }
            }
        }
        dialog.show()
        dialog.styleAppDialog()
    }

    /**
     * The dialog stays open on failure, so the user can correct the input and try again.
     */
    private suspend fun changePassword(
        currentPassword: String,
        newPassword: String,
        dialog: AlertDialog
    ) {
        val result = viewModel.changePassword(userDto.login, currentPassword, newPassword)
        result.fold(
            onSuccess = {
                userDto = it.toDto()
                dialog.dismiss()
                showToast(getString(R.string.security_password_changed))
            },
            onFailure = {
                showSnackbar(
                    getString(
                        R.string.security_operation_failed,
                        it.message ?: "неизвестная ошибка"
                    )
                )
            }
        )
    }

    private fun showChangeEmailDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_change_email, null)
        val emailLayout = view.findViewById<TextInputLayout>(R.id.email_layout)
        val emailField = view.findViewById<TextInputEditText>(R.id.email)
        // Prefilled with the current e-mail, or empty if there is none.
        emailField.setText(userDto.email.orEmpty())

        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.security_change_email)
            .setView(view)
            .setPositiveButton(R.string.profile_save, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // An empty field clears the e-mail
                val email = emailField.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
                // Receives null when the field is empty, so clearing the address still goes
                // through validation before the call.
                emailLayout.error = IdentityValidator.validateEmail(email)
                if (emailLayout.error != null) return@setOnClickListener
                lifecycleScope.launch {
                    changeEmail(email, dialog)
                }
            }
        }
        dialog.show()
        dialog.styleAppDialog()
    }

    /**
     * On success, the header is redrawn from the new userDto and the profile is reloaded. Then a
     * non-manual sync runs, after the dialog has closed.
     */
    private suspend fun changeEmail(email: String?, dialog: AlertDialog) {
        val result = viewModel.changeEmail(userDto.login, email)
        result.fold(
            onSuccess = {
                userDto = it.toDto()
                renderProfileHeader()
                viewModel.loadProfile(userDto)
                dialog.dismiss()
                showToast(getString(R.string.security_email_changed))
                syncNow(manual = false)
            },
            onFailure = {
                showSnackbar(
                    getString(
                        R.string.security_operation_failed,
                        it.message ?: "неизвестная ошибка"
                    )
                )
            }
        )
    }

    private fun showChangePinDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_change_pin, null)
        val currentLayout = view.findViewById<TextInputLayout>(R.id.current_pin_layout)
        val newLayout = view.findViewById<TextInputLayout>(R.id.new_pin_layout)
        val confirmLayout = view.findViewById<TextInputLayout>(R.id.confirm_pin_layout)
        val currentField = view.findViewById<TextInputEditText>(R.id.current_pin)
        val newField = view.findViewById<TextInputEditText>(R.id.new_pin)
        val confirmField = view.findViewById<TextInputEditText>(R.id.confirm_pin)
        // Read once when the dialog opens. The same flag decides both whether the current-PIN
        // field is visible and whether it must be filled.
        val hasPin = PinManager.isSet(this)
        currentLayout.visibility = if (hasPin) View.VISIBLE else View.GONE

        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.security_change_pin)
            .setView(view)
            .setPositiveButton(R.string.profile_save, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val currentPin = currentField.text?.toString().orEmpty()
                val newPin = newField.text?.toString().orEmpty()
                val confirmPin = confirmField.text?.toString().orEmpty()
                // With no PIN set, the field is hidden and never flagged. For example, hasPin
                // false with an empty field gives a null error.
                currentLayout.error = if (hasPin && currentPin.isBlank()) getString(R.string.password) else null
                // The PIN must be exactly five digits
                newLayout.error = if (newPin.matches(Regex("^\\d{5}$"))) {
                    null
                } else {
                    getString(R.string.security_pin_invalid)
                }
                confirmLayout.error = if (newPin != confirmPin) {
                    getString(R.string.security_pins_mismatch)
                } else {
                    null
                }
                if (currentLayout.error != null || newLayout.error != null || confirmLayout.error != null) {
                    return@setOnClickListener
                }
                lifecycleScope.launch {
                    changePin(currentPin, newPin, dialog)
                }
            }
        }
        dialog.show()
        dialog.styleAppDialog()
    }

    /**
     * Sends only hashes to the view model. hashedCurrent is null when no PIN is set locally, since
     * takeIf drops the value. The plain new PIN is stored locally only after the change succeeds,
     * so a failed change keeps the old local PIN.
     */
    private suspend fun changePin(currentPin: String, newPin: String, dialog: AlertDialog) {
        // PinManager.isSet is checked again here rather than reusing the dialog's hasPin, so it
        // reflects the state at the moment of the call.
        val hashedCurrent = currentPin.takeIf { PinManager.isSet(this) }?.let { PinManager.hash(it) }
        val hashedNew = PinManager.hash(newPin)
        val result = viewModel.changePin(userDto.login, hashedCurrent, hashedNew)
        result.fold(
            onSuccess = {
                userDto = it.toDto()
                PinManager.setPin(this, newPin)
                dialog.dismiss()
                showToast(getString(R.string.security_pin_changed))
            },
            onFailure = {
                showSnackbar(
                    getString(
                        R.string.security_operation_failed,
                        it.message ?: "неизвестная ошибка"
                    )
                )
            }
        )
    }

    private fun showDeleteAccountDialog() {
        // Only a regComplete of exactly true counts as a server account. Both null and false lead
        // to local deletion, which also picks the message text shown.
        val serverDelete = userDto.regComplete == true
        // For a server account, no dialog opens when checkBackendAvailable returns false.
        if (serverDelete && !checkBackendAvailable()) return
        val message = if (serverDelete) {
            getString(R.string.security_delete_message_server)
        } else {
            getString(R.string.security_delete_message_local)
        }
        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.security_delete_title)
            .setMessage(message)
            .setPositiveButton(R.string.security_delete_confirm) { _, _ -> deleteAccount(serverDelete) }
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.show()
        dialog.styleAppDialog()
    }

    /**
     * On success, it leaves for the login screen. On failure, it stays on this screen and shows
     * the error.
     */
    private fun deleteAccount(serverDelete: Boolean) {
        lifecycleScope.launch {
            val result = viewModel.deleteAccount(userDto.login, serverDelete)
            result.fold(
                onSuccess = {
                    showToast(getString(R.string.security_delete_success))
                    goToLogin()
                },
                onFailure = {
                    showSnackbar(
                        getString(
                            R.string.security_operation_failed,
                            it.message ?: "неизвестная ошибка"
                        )
                    )
                }
            )
        }
    }

    private fun goToLogin() {
        // Runs the session logout before starting the login screen.
        SessionManager.onManualLogout(this)
        startActivity(Intent(this, LoginActivity::class.java).apply {
            // NEW_TASK together with CLEAR_TASK starts the login screen in a fresh task, so Back
            // cannot return to this screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        // Also finishes every activity below this one in the same affinity.
        finishAffinity()
    }

    /**
     * Sends the current login, the new login and the unchanged e-mail. Success resets the
     * registration and sync error state, reloads profile and day data for the new identity,
     * redraws, and starts a non-manual sync.
     */
    override fun onIdentityChanged(login: String) {
        lifecycleScope.launch {
            viewModel.changeIdentity(userDto.login, login, userDto.email).fold(
                onSuccess = { updatedUser ->
                    userDto = updatedUser.toDto()
                    serverRegistrationRejected = false
                    syncError = null
                    renderProfileHeader()
                    viewModel.loadProfile(userDto)
                    viewModel.loadDayData(userDto, selectedDate)
                    renderCashFlows()
                    showToast(getString(R.string.profile_identity_changed))
                    syncNow(manual = false)
                },
                onFailure = { error ->
                    showSnackbar(
                        getString(
                            R.string.profile_identity_error,
                            error.message ?: "неизвестная ошибка"
                        )
                    )
                }
            )
        }
    }
}
