/*
 * Signs in from a stored session by reading saved credentials and looking up a matching local user
 * on the IO dispatcher. Only when no local user exists does it check connectivity, refresh the
 * session, fetch and apply sync data, and then load the remote profile. Whichever user results is
 * converted and handed to completeLogin, together with a flag saying whether that full sync just
 * ran. Every failure path hides the progress bar and shows a login error, so the screen is never
 * left blocked.
 */
package ru.pritabex.apprageledger.service

import android.content.Context
import android.view.Window
import android.widget.ProgressBar
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.security.CredentialStore
import ru.pritabex.apprageledger.service.api.NetworkException
import ru.pritabex.apprageledger.utils.checkForInternet
import ru.pritabex.apprageledger.utils.hideProgressBar

/**
 * Вход по сохранённой сессии:
 * - Если локального пользователя нет → проверка сессии и полная синхронизация с сервером.
 * - После этого переиспользуем общий completeLogin.
 */
internal suspend fun UserService.runSessionAuthentication(
    context: Context,
    progressBar: ProgressBar,
    window: Window,
    lifecycleScope: LifecycleCoroutineScope
) {
    try {
        // A missing session throws here and lands in the generic catch below. The user then sees
        // this message after the "Ошибка входа" prefix.
        val session = CredentialStore.get(context)
            ?: throw IllegalStateException("Войдите по паролю")

        // Пользователь может уже быть в локальной БД (если был вход раньше)
        val localUser = withContext(Dispatchers.IO) {
            loadLocalUser(session)
        }

        val needFullSync = localUser == null

        val userDto = if (needFullSync) {
            // Полный синк только при самом первом входе в эту БД
            if (!checkForInternet(context)) {
                throw IllegalStateException("Нет подключения. Локальные данные не найдены")
            }

            // A false result from refreshSession stops the login before any sync data is fetched.
            val sessionValid = withContext(Dispatchers.IO) {
                ensureFreshToken()
            }
            if (!sessionValid) throw IllegalStateException("Сессия истекла. Войдите по паролю")

            val syncRes = withContext(Dispatchers.IO) {
                loadAllData()
            }

            // Sync data is applied before the profile is loaded, and each step runs on the IO
            // dispatcher.
            withContext(Dispatchers.IO) {
                applySyncData(syncRes)
            }

            val remoteUser = withContext(Dispatchers.IO) {
                loadUserByLogin(session)
            }
                ?: throw IllegalStateException("Не удалось загрузить профиль")

            remoteUser
        } else {
            // Последующие входы — просто берём существующего пользователя из локальной БД
            localUser!!
        }

        // needFullSync is true only on the first-sync branch, so completeLogin receives true
        // exactly when fetchSyncData and applySync ran above.
        completeLogin(
            userDto.toDto(),
            context,
            progressBar,
            window,
            false,
            true,
            needFullSync,
            lifecycleScope
        )
    } catch (e: SubscriptionRequiredException) {
        hideProgressBar(progressBar, window)
        showLoginError(context, e.message ?: "Доступно с подпиской")
    } catch (e: NetworkException) {
        hideProgressBar(progressBar, window)
        showLoginError(context, e.message ?: "Ошибка сети")
    } catch (e: Exception) {
        hideProgressBar(progressBar, window)
        showLoginError(context, "Ошибка входа: ${e.message ?: "неизвестная ошибка"}")
    }
}
