/*
 * Drives the login screen: on start it checks for stored users, then shows a first-run welcome
 * flow or opens the calendar straight away for a user who registered without a password, unless
 * the session has expired. After that it may start a biometric or code prompt. The login button
 * tries a password login, falls back to the quick-login prompt when the password is blank, or
 * marks the empty fields. A receiver closes the task when the app broadcasts its close action. A
 * hidden multi-tap gesture queues an APK download.
 */
package ru.pritabex.apprageledger

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.manager.SessionManager
import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.service.BiometricService
import ru.pritabex.apprageledger.service.UserService
import ru.pritabex.apprageledger.utils.ApkDownloadNotifier
import ru.pritabex.apprageledger.utils.ApkDownloadRequest
import ru.pritabex.apprageledger.utils.hideKeyBoard
import ru.pritabex.apprageledger.utils.isFilled
import ru.pritabex.apprageledger.utils.rage
import ru.pritabex.apprageledger.utils.showToast
import ru.pritabex.apprageledger.viewmodel.LoginViewModel

class LoginActivity : AppCompatActivity() {
    private lateinit var userService: UserService
    private lateinit var viewModel: LoginViewModel

    private val biometricService = BiometricService()

    /**
     * Registered in onCreate as not exported, so only broadcasts sent from inside this app reach
     * it; the action check guards against any other intent.
     */
    private val closeAppReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "ru.pritabex.apprageledger.ACTION_CLOSE_APP") {
                rage("AUTO CLOSE APP!")
                finishAndRemoveTask()
            }
        }
    }

    override fun onDestroy() {
        // unregisterReceiver throws if the receiver was never registered, for example when
        // onCreate failed before registration, so the call is wrapped to let super.onDestroy
        // always run.
        runCatching { unregisterReceiver(closeAppReceiver) }
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_login)
        // The root view takes the system bar sizes as padding so content stays clear of them;
        // returning the insets unchanged leaves them available to child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom
            )
            insets
        }
        userService = UserService(this)
        viewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // Read once, before the coroutine starts, so the coroutine uses the expiry state as it was
        // when the screen was created.
        val isAutoLogout = SessionManager.shouldExpire(this)
        ContextCompat.registerReceiver(
            this,
            closeAppReceiver,
            IntentFilter("ru.pritabex.apprageledger.ACTION_CLOSE_APP"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        val registrationBtn = findViewById<Button>(R.id.registration_button)
        val skipBtn = findViewById<Button>(R.id.skip)
        lifecycleScope.launch {
            // With no stored users, the skip button appears and a two-step dialog runs. Answering
            // yes to having an account just closes it. Answering no offers password protection,
            // which leads either to the registration screen or to a password-less simple
            // registration.
            if (!viewModel.hasRegisteredUsers()) {
                skipBtn.visibility = View.VISIBLE
                MaterialAlertDialogBuilder(this@LoginActivity)
                    .setTitle("Добро пожаловать!")
                    .setMessage("У Вас есть учётная запись?")
                    .setPositiveButton("Да") { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setNegativeButton("Нет") { _, _ ->
                        MaterialAlertDialogBuilder(this@LoginActivity)
                            .setTitle("Добро пожаловать!")
                            .setMessage("🔐 Хотите защитить вход паролем?")
                            .setPositiveButton("Да") { _, _ -> registrationBtn.performClick() }
                            .setNegativeButton("Нет") { _, _ ->
                                userService.simpleRegistration(this@LoginActivity, lifecycleScope)
                            }
                            .show()
                    }
                    .show()
                return@launch
            }
            // An expired session stops the automatic jump, so even a simple-registration user must
            // pass through this screen.
            if (isAutoLogout)
                return@launch
            val lastUser = viewModel.getFirstUser()
            // Only a user registered without a password skips the form; any other user stays here
            // to log in.
            if (lastUser?.simpleReg == true) {
                userService.startCalendar(
                    context = this@LoginActivity,
                    userDto = lastUser.toDto(),
                    lifecycleScope = lifecycleScope
                )
            }
        }
        val passwordInView = findViewById<EditText>(R.id.password)
        val loginInView = findViewById<EditText>(R.id.username)
        val passwordToggle = findViewById<TextInputLayout>(R.id.password_toggle_reg)
        val progressBar = findViewById<ProgressBar>(R.id.progress_bar)

        // A blank saved login is ignored; the cursor goes to the end of the prefilled text so
        // typing continues after it.
        AuthPreferences.lastLogin(this)?.takeIf { it.isNotBlank() }?.let { savedLogin ->
            loginInView.setText(savedLogin)
            loginInView.setSelection(savedLogin.length)
        }

        // This prompt starts as soon as the screen opens, separately from the user check in the
        // coroutine above.
        if (biometricService.hasQuickLogin(this)) {
            biometricService.authenticateWithBiometricsOrCode(
                context = this,
                progressBar = progressBar,
                window = window,
                lifecycleScope = lifecycleScope
            )
        }

        val loginButton = findViewById<Button>(R.id.login_button)
        loginButton.setOnClickListener {
            hideKeyBoard(window)
            val isPasswordAndLoginFilled =
                isFilled(loginInView.text.toString(), passwordInView.text.toString())

            // Both fields are filled, so this is a password login, and the login is remembered.
            if (isPasswordAndLoginFilled) {
                userService.authenticated(
                    loginInView.text.toString(),
                    passwordInView.text.toString(),
                    this,
                    progressBar,
                    window,
                    isLoginByCreds = true,
                    lifecycleScope = lifecycleScope
                )
                return@setOnClickListener
            }

            // Reached only when at least one field is empty. A blank password with quick login
            // available opens the biometric or code prompt even if the login is also blank. For
            // example, login "ivan" with an empty password goes here and gets no field errors.
            if (passwordInView.text?.isBlank() == true && biometricService.hasQuickLogin(this)) {
                biometricService.authenticateWithBiometricsOrCode(
                    context = this,
                    progressBar = progressBar,
                    window = window,
                    lifecycleScope = lifecycleScope
                )
                return@setOnClickListener
            }

            if (loginInView.text?.isBlank() == true) {
                loginInView.error = "Введите логин"
            }
            if (passwordInView.text?.isBlank() == true) {
                // The visibility toggle is removed while the password error shows. The text
                // watcher below puts it back on the next edit.
                passwordToggle.endIconMode = TextInputLayout.END_ICON_NONE
                passwordInView.error = "Введите пароль"
            }
        }

        registrationBtn.setOnClickListener {
            val intent = Intent(this, RegistrationActivity::class.java)
            startActivity(intent)
        }

        skipBtn.setOnClickListener {
            userService.simpleRegistration(this, lifecycleScope)
        }

        passwordInView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                passwordToggle.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
            }

            override fun afterTextChanged(p0: Editable?) {}
        })
        // Eight taps, each within three seconds of the first, start the APK download
        val skipImgBtn = findViewById<Button?>(R.id.skip_img)
        var multiClick = 0
        var lastClickTime: Long = 0
        skipImgBtn?.setOnClickListener {
            val currentTime = SystemClock.elapsedRealtime()

            // A gap of more than 3000 ms since the first tap restarts the count at 1. For example,
            // taps at 0, 0.4, …, 2.8 s reach 8, but a tap at 3.2 s counts as a new first tap.
            if (multiClick == 0 || currentTime - lastClickTime > 3000) {
                multiClick = 1
                lastClickTime = currentTime
            } else {
                multiClick++
            }

            // The counter is cleared before the download starts, so eight more taps are needed to
            // trigger it again.
            if (multiClick >= 8) {
                multiClick = 0
                lastClickTime = 0

                downloadApk()
            }
        }
    }

    /**
     * All three steps run in order inside one runCatching. If queuing fails, the notifier and
     * start toast are skipped. If a later step fails, the download is already queued. Any failure
     * shows a toast with the exception message, or fixed fallback text when the message is null.
     */
    private fun downloadApk() {
        runCatching {
            ApkDownloadRequest.enqueue(this)
            ApkDownloadNotifier.show(this)
            showToast(this, getString(R.string.update_download_started))
        }.onFailure { throwable ->
            showToast(
                this,
                "${getString(R.string.update_download_failed)}: ${throwable.message ?: "неизвестная ошибка"}"
            )
        }
    }
}
