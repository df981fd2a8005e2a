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
