/*
 * Persists the signed-in session in secure SharedPreferences. save writes a server session with
 * tokens and an absolute expiry, saveLocal keeps only a login with no tokens, get reads the
 * session back, and isAccessExpired decides whether the access token is still usable. The login
 * key marks whether a session exists, so get returns null whenever that key is absent, whatever
 * else is stored.
 */
package ru.pritabex.apprageledger.security

import android.content.Context
import ru.pritabex.apprageledger.utils.SecureStorage

/**
 * Хранит сессию: access/refresh токены и локальный логин.
 */
object CredentialStore {

    private const val KEY_LOGIN = "session_login"
    private const val KEY_ACCESS_TOKEN = "session_access_token"
    private const val KEY_REFRESH_TOKEN = "session_refresh_token"
    private const val KEY_EXPIRES_AT = "session_expires_at"
    // Legacy-ключи: удаляются при каждом сохранении и очистке сессии.
    private const val LEGACY_KEY_HASH = "session_hash"
    private const val LEGACY_KEY_SALT = "session_salt"

    data class StoredSession(
        val login: String,
        val accessToken: String?,
        val refreshToken: String?,
        val expiresAt: Long
    )

    fun save(
        context: Context,
        login: String,
        accessToken: String,
        refreshToken: String,
        expiresInSeconds: Long
    ) {
        /**
         * Converts the relative lifetime to absolute epoch millis. For example, 3600 seconds saved
         * at 1,000,000 ms gives 4,600,000. Zero or negative means the expiry is unknown and is
         * stored as 0.
         */
        val expiresAt = if (expiresInSeconds > 0) {
            System.currentTimeMillis() + expiresInSeconds * 1000L
        } else {
            0L
        }
        SecureStorage.getSecurePreferences(context).edit()
            .putString(KEY_LOGIN, login)
            .putString(KEY_ACCESS_TOKEN, accessToken)
            .putString(KEY_REFRESH_TOKEN, refreshToken)
            .putLong(KEY_EXPIRES_AT, expiresAt)
            .remove(LEGACY_KEY_HASH)
            .remove(LEGACY_KEY_SALT)
            .apply()
    }

    /**
     * Removes any tokens and expiry, so a local-only session reads back with null tokens and
     * expiresAt 0.
     */
    fun saveLocal(context: Context, login: String) {
        SecureStorage.getSecurePreferences(context).edit()
            .putString(KEY_LOGIN, login)
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_REFRESH_TOKEN)
            .remove(KEY_EXPIRES_AT)
            .remove(LEGACY_KEY_HASH)
            .remove(LEGACY_KEY_SALT)
            .apply()
    }

    fun get(context: Context): StoredSession? {
        val p = SecureStorage.getSecurePreferences(context)
        val login = p.getString(KEY_LOGIN, null) ?: return null
        return StoredSession(
            login = login,
            accessToken = p.getString(KEY_ACCESS_TOKEN, null),
            refreshToken = p.getString(KEY_REFRESH_TOKEN, null),
            expiresAt = p.getLong(KEY_EXPIRES_AT, 0L)
        )
    }

    fun hasSession(context: Context): Boolean = get(context) != null

    /**
     * No session or a blank token counts as expired, and expiresAt 0 never expires. skewMs makes
     * the token expire early: with expiresAt 100,000 and the default 30,000, it counts as expired
     * from 70,000 on.
     */
    fun isAccessExpired(context: Context, skewMs: Long = 30_000L): Boolean {
        val session = get(context) ?: return true
        if (session.accessToken.isNullOrBlank()) return true
        if (session.expiresAt <= 0L) return false
        return System.currentTimeMillis() + skewMs >= session.expiresAt
    }

    fun clear(context: Context) {
        SecureStorage.getSecurePreferences(context).edit()
            .remove(KEY_LOGIN)
            .remove(KEY_ACCESS_TOKEN)
            .remove(KEY_REFRESH_TOKEN)
            .remove(KEY_EXPIRES_AT)
            .remove(LEGACY_KEY_HASH)
            .remove(LEGACY_KEY_SALT)
            .apply()
    }
}
