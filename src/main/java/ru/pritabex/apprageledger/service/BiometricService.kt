/*
 * Decides whether a stored login can be resumed without a password, and then runs the check picked
 * by the saved AuthPreferences mode: a direct session login, a strong-biometric prompt, or a PIN
 * dialog. A PIN entry is verified off the main thread. Every route needs CredentialStore to hold a
 * saved credential, and the biometric and PIN routes read it again after their check succeeds. All
 * successful routes end in UserService.authenticatedWithSession with the caller's progress bar,
 * window and lifecycle scope.
 */
package ru.pritabex.apprageledger.service

import android.app.AlertDialog
import android.content.Context
import android.view.Window
import android.widget.ProgressBar
import android.widget.Toast
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.fragments.CodeDialogFragment
import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.security.CredentialStore
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.security.QuickLoginMode
import ru.pritabex.apprageledger.utils.checkBiometric

class BiometricService {
    /**
     * Follows the same branching as authenticateWithBiometricsOrCode, so a caller can learn
     * beforehand whether that method will act. An empty store or PASSWORD mode gives false, and
     * BIOMETRIC also depends on the device check.
     */
    fun hasQuickLogin(context: Context): Boolean {
        CredentialStore.get(context) ?: return false
        return when (AuthPreferences.get(context)) {
            QuickLoginMode.QUICK -> true
            QuickLoginMode.BIOMETRIC -> checkBiometric(context)
            QuickLoginMode.PIN -> PinManager.isSet(context)
            QuickLoginMode.PASSWORD -> false
        }
    }
    /**
     * Starts the quick login chosen by the saved mode. If the store is empty, the mode is
     * PASSWORD, or the biometric or PIN precondition fails, it returns without any feedback to the
     * user.
     */
    fun authenticateWithBiometricsOrCode(context: Context, progressBar: ProgressBar, window: Window, lifecycleScope: LifecycleCoroutineScope) {
        if (CredentialStore.get(context) != null) {
            when (AuthPreferences.get(context)) {
                QuickLoginMode.QUICK -> UserService(context).authenticatedWithSession(context, progressBar, window, lifecycleScope)
                QuickLoginMode.BIOMETRIC -> if (checkBiometric(context)) {
                    authenticateWithBiometrics(context, progressBar, window, lifecycleScope)
                }
                QuickLoginMode.PIN -> if (PinManager.isSet(context)) {
                    showCodeDialog(context, progressBar, window, lifecycleScope)
                }
                QuickLoginMode.PASSWORD -> { /* Быстрый вход недоступен */ }
            }
        }
    }

    private fun showCodeDialog(
        context: Context,
        progressBar: ProgressBar,
        window: Window,
        lifecycleScope: LifecycleCoroutineScope
    ) {
        // A dialog fragment needs the support fragment manager, so a plain Context ends the method
        // with nothing shown.
        val fragmentActivity = context as? FragmentActivity ?: return

        val dialog = CodeDialogFragment()
        dialog.setListener(object : CodeDialogFragment.OnCompleteListener {
            override fun onComplete(code: String, dlg: AlertDialog) {
                // Verification runs in the caller's lifecycle scope, so it is cancelled along with
                // that lifecycle. The dialog stays open for every result except a success with a
                // saved credential.
                lifecycleScope.launch {
                    // Меньше работы на главном потоке.
                    when (val result = withContext(Dispatchers.Default) {
                        PinManager.verify(fragmentActivity, code)
                    }) {
                        PinManager.VerifyResult.Success -> {
                            // The credential is checked again after the PIN matches, because the
                            // PIN alone cannot log in without it. In that case only a toast is
                            // shown and the dialog remains open.
                            if (CredentialStore.get(fragmentActivity) == null) {
                                Toast.makeText(
                                    fragmentActivity,
                                    "Сохранённый вход не найден. Войдите по паролю",
                                    Toast.LENGTH_LONG
                                ).show()
                                return@launch
                            }

                            dlg.dismiss()

                            UserService(fragmentActivity).authenticatedWithSession(
                                fragmentActivity,
                                progressBar,
                                window,
                                lifecycleScope
                            )
                        }

                        is PinManager.VerifyResult.Invalid -> {
                            Toast.makeText(
                                fragmentActivity,
                                "Неверный код. Осталось попыток: ${result.attemptsLeft}",
                                Toast.LENGTH_LONG
                            ).show()
                        }

                        is PinManager.VerifyResult.Locked -> {
                            // Whole seconds are truncated and floored at one: 2500 ms shows 2
                            // seconds, and 400 ms shows 1 second rather than 0.
                            val sec = (result.remainingMs / 1000L).coerceAtLeast(1L)
                            Toast.makeText(
                                fragmentActivity,
                                "Слишком много попыток. Подождите $sec сек.",
                                Toast.LENGTH_LONG
                            ).show()
                        }

                        PinManager.VerifyResult.NotSet -> {
                            Toast.makeText(
                                fragmentActivity,
                                "Код доступа не задан",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                }
            }

        })

        dialog.onDatePass("Введите код доступа")
        // Showing the dialog does not block; the entered code arrives later through the listener
        // set above.
        dialog.show(fragmentActivity.supportFragmentManager, "enteringPin")
    }

    private fun authenticateWithBiometrics(context: Context, progressBar: ProgressBar, window: Window, lifecycleScope: LifecycleCoroutineScope) {
        val fragmentActivity = context as? FragmentActivity ?: return
        // The main executor runs the callbacks on the UI thread, where the passed views can be
        // touched.
        val executor = ContextCompat.getMainExecutor(fragmentActivity)
        val biometricPrompt = BiometricPrompt(fragmentActivity, executor, object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // Only success is overridden, so errors, rejected attempts and the negative button
                // trigger no action here. The credential is checked again before the session
                // login.
                CredentialStore.get(fragmentActivity) ?: return
                UserService(fragmentActivity).authenticatedWithSession(fragmentActivity, progressBar, window, lifecycleScope)
            }
        })
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle("📆 Войти в ГроссБух")
            .setNegativeButtonText("Ввести логин и пароль")
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_STRONG
            )
            .setConfirmationRequired(false)
            .build()
        biometricPrompt.authenticate(promptInfo)
    }

}
