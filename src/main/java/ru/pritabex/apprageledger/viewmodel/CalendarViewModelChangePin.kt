/*
 * Replaces the quick-login PIN from a CalendarViewModel. It checks the new PIN's format, verifies
 * the current PIN when one is stored, saves the new PIN, and only then sets quick-login mode to
 * PIN. Every outcome, including thrown exceptions, comes back as a Result.
 */
package ru.pritabex.apprageledger.viewmodel

import android.app.Application

import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.security.QuickLoginMode

suspend fun CalendarViewModel.changePin(
    newPin: String,
    currentPin: String,
): Result<Unit> {
    return try {
        // Exactly five digits: "12345" passes, while "1234" or "12a45" fail.
        if (!newPin.matches(Regex("^\\d{5}\$"))) {
            return Result.failure(
                IllegalArgumentException("Код доступа должен состоять из 5 цифр")
            )
        }

        val app = getApplication<Application>().applicationContext

        // With no PIN stored, currentPin is ignored.
        if (PinManager.isSet(app)) {
            when (val verify = PinManager.verify(app, currentPin)) {
                is PinManager.VerifyResult.Invalid ->
                    return Result.failure(
                        IllegalStateException("Неверный код. Осталось попыток: ${verify.attemptsLeft}")
                    )
                is PinManager.VerifyResult.Locked ->
                    return Result.failure(
                        IllegalStateException("Код заблокирован ещё на ${verify.remainingMs / 1000} сек.")
                    )
                PinManager.VerifyResult.NotSet, PinManager.VerifyResult.Success -> Unit
            }
        }

        val ok = PinManager.setPin(app, newPin)

        if (!ok) return Result.failure(IllegalStateException("Не удалось сохранить код доступа"))

        AuthPreferences.set(app, QuickLoginMode.PIN)
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
