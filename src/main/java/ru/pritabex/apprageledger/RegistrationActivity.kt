/*
 * Runs the registration screen, which reads a login, a password and its confirmation, checks them
 * through RegistrationViewModel and then registers the user. Registration only starts when all
 * three fields pass and the consent checkbox is ticked. The register call runs in a coroutine
 * while a progress bar is shown, and the bar is hidden on both success and failure. On success the
 * returned user is handed to UserService, which continues the flow after registration. Text
 * watchers restore the password visibility toggle that the click handler removes whenever a
 * password field shows an error.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.service.UserService
import ru.pritabex.apprageledger.utils.hideKeyBoard
import ru.pritabex.apprageledger.utils.hideProgressBar
import ru.pritabex.apprageledger.utils.showProgressBar
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.showToast
import ru.pritabex.apprageledger.viewmodel.RegistrationViewModel

class RegistrationActivity : AppCompatActivity() {

    lateinit var viewModel: RegistrationViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_registration)
        // enableEdgeToEdge lets content draw behind the system bars, so the root view is padded by
        // the system bar insets to keep controls clear of them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.reqistration)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Scoping the view model to this activity through ViewModelProvider lets it survive
        // configuration changes such as rotation.
        viewModel = ViewModelProvider(this).get(RegistrationViewModel::class.java)
        val etUsername: EditText = findViewById(R.id.username_reg)
        val etPassword = findViewById<EditText>(R.id.password_reg)
        val tilPassword = findViewById<TextInputLayout>(R.id.password_toggle_reg)
        val etConfirmPassword = findViewById<EditText>(R.id.confirm_password_reg)
        val confirmPasswordToggle = findViewById<TextInputLayout>(R.id.confirm_password_toggle)
        val progressBar: ProgressBar = findViewById(R.id.progress_bar_reg)
        val consentCheck: MaterialCheckBox = findViewById(R.id.consent_check)
        findViewById<TextView>(R.id.consent_open_documents).setOnClickListener {
            startActivity(Intent(this, DocumentsActivity::class.java))
        }

        etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Any edit puts the toggle icon back after the click handler set END_ICON_NONE for a
            // failed validation.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                tilPassword.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        etConfirmPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                confirmPasswordToggle.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        val registrationButton: Button = findViewById(R.id.registration_button_reg)
        registrationButton.setOnClickListener {
            hideKeyBoard(window)
            // Only the login is trimmed, so leading or trailing spaces in a password are kept and
            // compared as typed.
            val login = etUsername.text.toString().trim()
            val password = etPassword.text.toString()
            val confirmPassword = etConfirmPassword.text.toString()

            // Clearing the errors first keeps messages from an earlier attempt from staying on
            // fields that are now valid.
            etUsername.error = null
            etPassword.error = null
            etConfirmPassword.error = null

            // All three validators run before any result is checked, so every invalid field gets
            // its own message in a single tap. A null result means the field is valid.
            val loginError = viewModel.validateLogin(login)
            val passwordError = viewModel.validatePassword(password)
            val confirmPasswordError = viewModel.validateConfirmPassword(password, confirmPassword)

            if (loginError != null) etUsername.error = loginError
            if (passwordError != null) {
                etPassword.error = passwordError
                tilPassword.endIconMode = TextInputLayout.END_ICON_NONE
            }
            if (confirmPasswordError != null) {
                etConfirmPassword.error = confirmPasswordError
                confirmPasswordToggle.endIconMode = TextInputLayout.END_ICON_NONE
            }

            if (loginError == null && passwordError == null && confirmPasswordError == null) {
                // Consent is checked only after the fields pass. If it is missing, a toast is
                // shown and the handler returns without calling register.
                if (!consentCheck.isChecked) {
                    showToast(
                        this,
                        getString(R.string.legal_consent_error),
                    )
                    return@setOnClickListener
                }
                // lifecycleScope cancels this coroutine if the activity is destroyed while
                // register is still running.
                lifecycleScope.launch {
                    showProgressBar(progressBar, window)
                    val result = viewModel.register(login, password)
                    result
                        .onSuccess { outcome ->
                            hideProgressBar(progressBar, window)
                            showToast(
                                this@RegistrationActivity,
                                "Профиль создан. Синхронизация — при подключении",
                            )
                            // A new UserService is created here and given the user as a DTO along
                            // with the activity's lifecycleScope, so any work it launches there is
                            // tied to this screen.
                            UserService(this@RegistrationActivity)
                                .startAfterRegistration(
                                    this@RegistrationActivity,
                                    outcome.user.toDto(),
                                    lifecycleScope,
                                )
                        }
                        .onFailure { e ->
                            hideProgressBar(progressBar, window)
                            // When the exception has no message, a generic fallback text is shown
                            // after the prefix.
                            showSnackbar(
                                this@RegistrationActivity,
                                "Ошибка регистрации: ${e.message ?: "неизвестная ошибка"}",
                            )
                        }
                }
            }
        }
    }
}
