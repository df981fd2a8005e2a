/*
 * Decides whether biometric unlock can be offered: checkBiometric needs both a stored credential
 * and strong biometrics usable on the device.
 */
package ru.pritabex.apprageledger.utils

import android.content.Context

import androidx.biometric.BiometricManager

import ru.pritabex.apprageledger.security.CredentialStore

/**
 * Проверяет, доступна ли биометрическая аутентификация на устройстве.
 *
 * @param context Контекст приложения.
 * @return `true`, если биометрия поддерживается и доступна, иначе `false`.
 */

fun canUseBiometric(context: Context): Boolean {
    val biometryManager = BiometricManager.from(context)
    // Any status other than success, such as no enrolled biometrics or no hardware, yields false.
    return biometryManager.canAuthenticate(
        BiometricManager.Authenticators.BIOMETRIC_STRONG
    ) == BiometricManager.BIOMETRIC_SUCCESS
}

fun checkBiometric(context: Context) =
    CredentialStore.get(context) != null &&
            canUseBiometric(context)
