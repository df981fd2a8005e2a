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

}
