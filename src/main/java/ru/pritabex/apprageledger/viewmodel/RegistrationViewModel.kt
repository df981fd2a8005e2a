/*
 * Validates the registration form and creates a new local account. Each field check returns a
 * Russian error message, or null when the field is valid, and validateRegistration gathers these
 * for the form. The register method first clears the stored credentials, PIN and auth preferences.
 * It then hashes the password, stores the user through the repository and records the login. Any
 * exception is returned as a failed Result.
 */
package ru.pritabex.apprageledger.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.model.auth.RegistrationOutcome
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.security.CredentialStore
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.utils.PasswordValidator

class RegistrationViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = AppRepository(application.applicationContext)

    fun validateLogin(login: String): String? = when {
        login.isBlank() -> "Введите логин"
        // The blank check runs first, so a whitespace-only login of any length gets the
        // empty-login message, and 31 or more characters are rejected.
        login.length > 30 -> "Логин не более 30 символов"
        else -> null
    }

    fun validatePassword(password: String): String? = PasswordValidator.validate(password)

    fun validateConfirmPassword(password: String, confirmPassword: String): String? = when {
        confirmPassword.isEmpty() -> "Введите пароль"
        password != confirmPassword -> "Пароли не совпадают"
        else -> null
    }

    /**
     * Messages keep the order login, password, confirmation, and an empty list means all three
     * checks passed.
     */
    fun validateRegistration(login: String, password: String, confirmPassword: String): List<String> = listOfNotNull(
        validateLogin(login),
        validatePassword(password),
        validateConfirmPassword(password, confirmPassword)
    )

    suspend fun register(login: String, password: String): Result<RegistrationOutcome> = try {
        val context = getApplication<Application>().applicationContext
        // Drop any credentials left from a previous account before creating the new one
        CredentialStore.clear(context)
        PinManager.clear(context)
        AuthPreferences.clear(context)
        // Hashing runs on Dispatchers.Default because it is CPU-bound work, and both parts of the
        // returned pair are passed on unchanged.
        val (first, second) = withContext(Dispatchers.Default) {
            repository.hashPassword(password)
        }
        val lastLoginAt = LocalDateTime.now()
        val user = repository.createLocalUserWithData(
            login,
            first,
            second,
            false,
            "1.5",
            lastLoginAt
        )
        // This runs only after createLocalUserWithData returns, so the login is saved only for a
        // user that was created.
        CredentialStore.saveLocal(context, login)
        Result.success(RegistrationOutcome(user, false))
    } catch (e: Exception) {
        Result.failure(e)
    }
}
