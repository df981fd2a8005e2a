/*
 * Keeps the chosen quick-login mode and the last entered login in the SharedPreferences given by
 * SecureStorage, fetching that store on every call; writes use apply, so later reads see them at
 * once.
 */
package ru.pritabex.apprageledger.security

import android.content.Context
import android.content.SharedPreferences
import ru.pritabex.apprageledger.utils.SecureStorage
import ru.pritabex.apprageledger.utils.canUseBiometric

/**
 * Zashchishchyonnoe xranilishche nastroyek-rezhima vhoda i poslednego logina.
 */
object AuthPreferences {

    private const val KEY_MODE = "mode"
    private const val KEY_LAST_LOGIN = "last_login"

    /**
     * True only after set has stored a mode, because get never writes its fallback.
     */
    fun isConfigured(context: Context): Boolean = prefs(context).contains(KEY_MODE)

    fun get(context: Context): QuickLoginMode {
        val raw = prefs(context).getString(KEY_MODE, null)
        if (raw != null) {
            // A stored name that is not a QuickLoginMode constant falls back to PASSWORD instead
            // of throwing.
            return runCatching { QuickLoginMode.valueOf(raw) }.getOrDefault(QuickLoginMode.PASSWORD)
        }
        // Rezhim ne vybran - esli umeem biometriyu, predlagaem ee kak bystryy dostup;
        // inache - vvod PIN.
        return if (canUseBiometric(context)) QuickLoginMode.BIOMETRIC else QuickLoginMode.PIN
    }

    fun set(context: Context, mode: QuickLoginMode) {
        prefs(context).edit().putString(KEY_MODE, mode.name).apply()
    }

    fun clear(context: Context) {
        // Only the mode is removed, and the remembered login stays.
        prefs(context).edit().remove(KEY_MODE).apply()
    }

    fun rememberLogin(context: Context, login: String) {
        prefs(context).edit().putString(KEY_LAST_LOGIN, login).apply()
    }

    fun lastLogin(context: Context): String? = prefs(context).getString(KEY_LAST_LOGIN, null)

    private fun prefs(context: Context): SharedPreferences = SecureStorage.getSecurePreferences(context)
}
