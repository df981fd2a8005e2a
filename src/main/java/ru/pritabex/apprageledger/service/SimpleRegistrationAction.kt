/*
 * Starts a fresh local profile: the stored credentials and PIN are wiped, a new local user is
 * created in the repository on the IO dispatcher, and the calendar opens for it; any failure is
 * shown as a toast.
 */
package ru.pritabex.apprageledger.service

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.security.CredentialStore
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.utils.showToast

// Действие простой регистрации.
// Очищает сохранённые данные, создает локального пользователя и открывает календарь.
class SimpleRegistrationAction(
    private val context: Context,
    private val service: UserService,
    private val lifecycleScope: LifecycleCoroutineScope
) {

    // Создаёт локального пользователя с новыми заглушечными данными
    suspend fun execute() {
        try {
            CredentialStore.clear(context)
            PinManager.clear(context)
            // One random UUID fills all three identifying arguments, so each new profile gets
            // distinct values.
            val uuid = UUID.randomUUID().toString()
            val user = withContext(Dispatchers.IO) {
                service.repository.createLocalUserWithData(uuid, uuid, uuid, true)
            }
            service.startCalendar(context, user.toDto(), lifecycleScope)
        } catch (e: Exception) {
            // The clearing ran before creation, so after a failure the old credentials and PIN are
            // already gone.
            showToast(
                context,
                "Ошибка создания профиля: ${e.message ?: "неизвестная ошибка"}",
            )
        }
    }
}
