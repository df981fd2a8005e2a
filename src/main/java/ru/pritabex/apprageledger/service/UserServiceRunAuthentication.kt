/*
 * Logs a user in either offline or online and passes the result to completeLogin. If the requested
 * login differs from the stored credential, the stored credentials, PIN and auth preferences are
 * replaced or cleared once the password is accepted. A local user with a non-blank hash has the
 * password checked on Dispatchers.Default. Otherwise the server salt is fetched, the password is
 * hashed with it, and the hash is sent to the login API, whose sync response is applied before
 * continuing. Database and network calls run on Dispatchers.IO, and any failure hides the
 * progress bar and shows a login error instead.
 */
package ru.pritabex.apprageledger.service

import android.content.Context
import android.view.Window
import android.widget.ProgressBar

import androidx.lifecycle.LifecycleCoroutineScope

import java.net.SocketTimeoutException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.dto.sync.PrimarySyncFromServer
import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.security.CredentialStore
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.service.api.NetworkException
import ru.pritabex.apprageledger.utils.checkForInternet
import ru.pritabex.apprageledger.utils.hideProgressBar

internal suspend fun UserService.runAuthentication(context: Context, login: String, progressBar: ProgressBar, window: Window, isLoginByCreds: Boolean, lifecycleScope: LifecycleCoroutineScope, password: String) {
    var userDto: UserDto
    var hasPrimarySyncToday: Boolean
    try {
        // Another account is logging in: its stored session, PIN and auth settings are dropped once
        // the password is accepted
        val isOtherAccount = CredentialStore.get(context)?.login != login
        val currentLogin: User? = withContext(Dispatchers.IO) { LocalUserLookup(this@runAuthentication, login)() }
        // A local user whose hash is blank is treated as unknown and takes the server path, which
        // needs a connection.
        if (currentLogin != null && currentLogin.hash.isNotBlank()) {
            // Offline login against the locally stored hash
            val correctPass =
                withContext(
                    Dispatchers.Default
                ) { IsPasswordCorrect(this@runAuthentication, password, currentLogin)() }
            if (!correctPass) {
                // Thrown so that the generic Exception handler below shows this text, prefixed
                // with the login-error message.
                throw IllegalStateException("Введен неверный пароль")
            }
            if (isOtherAccount) clearStoredAccount(context)
            CredentialStore.saveLocal(context, login)
            userDto = currentLogin.toDto()
            // Only the server branch reports a primary sync for today; the offline branch passes
            // false to completeLogin.
            hasPrimarySyncToday = false
        } else {
            if (!checkForInternet(context)) {
                throw IllegalStateException("Нет подключения. Офлайн-вход возможен после первой синхронизации")
            }
            val salt = withContext(Dispatchers.IO) { ServerSaltLookup(this@runAuthentication, login)().orEmpty() }
            val hashedPassword =
                withContext(
                    Dispatchers.Default
                ) { ServerHashLookup(this@runAuthentication, password, salt)() }
            // The server receives only the salted hash, never the raw password.
            val sync: PrimarySyncFromServer =
                withContext(
                    Dispatchers.IO
                ) {
                    LoginDataLookup(this@runAuthentication, login, hashedPassword)()
                        ?: throw IllegalStateException("API не инициализировано")
                }
            // The response is applied with the same hash and salt that went into the request,
            // before completeLogin runs.
            if (isOtherAccount) clearStoredAccount(context)
            withContext(Dispatchers.IO) { AuthenticatedSync(this@runAuthentication, sync, hashedPassword, salt)() }
            userDto = sync.user.toDto()
            hasPrimarySyncToday = true
        }
        // hasCredentials is always true here, because both branches reach this call only after the
        // password was checked locally or accepted by the server.
        completeLogin(
            userDto = userDto,
            context = context,
            progressBar = progressBar,
            window = window,
            isLoginByCreds = isLoginByCreds,
            hasSession = true,
            syncDone = hasPrimarySyncToday,
            lifecycleScope = lifecycleScope
        )
    } catch (e: SubscriptionRequiredException) {
        // Each handler hides the progress bar before showing the error, so the window does not
        // stay in its loading state. The handlers run from specific to generic, so Exception
        // catches whatever the others miss, including the IllegalStateException messages above.
        hideProgressBar(progressBar, window)
        showLoginError(context, e.message ?: "Доступно с подпиской")
    } catch (e: NetworkException) {
        hideProgressBar(progressBar, window)
        showLoginError(context, e.message ?: "Ошибка сети")
    } catch (_: SocketTimeoutException) {
        hideProgressBar(progressBar, window)
        showLoginError(context, "Сервер недоступен. Попробуйте позже")
    } catch (e: Exception) {
        hideProgressBar(progressBar, window)
        showLoginError(context, "Ошибка входа: ${e.message ?: "неизвестная ошибка"}")
    }
}

// The stored session needs no clearing: saveLocal, or the login call itself, overwrites it.
private fun clearStoredAccount(context: Context) {
    PinManager.clear(context)
    AuthPreferences.clear(context)
}
