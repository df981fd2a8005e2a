/*
 * Stores a five-digit PIN as a salted hash and checks entered PINs against it, with a lockout.
 * setPin validates, hashes and stores the PIN. verify reads the hash and salt, refuses while a
 * lock timestamp lies in the future, and counts consecutive failures in the same preferences. The
 * counter and lock timestamp are shared state between calls, reset by a correct PIN, a new PIN or
 * clear.
 */
package ru.pritabex.apprageledger.security

import android.content.Context
import ru.pritabex.apprageledger.service.PasswordService
import ru.pritabex.apprageledger.utils.SecureStorage

/**
 * Хранилище PIN-кода для быстрого входа.
 * PIN ровно 5 цифр, хэш+соль (переиспользуем [PasswordService.Hasher]).
 * БЛОКИРОВКА: после [MAX_ATTEMPTS] неудач подряд - блок на [LOCKOUT_MS] (30с).
 */
object PinManager {

    private const val KEY_HASH = "pin_hash"
    private const val KEY_SALT = "pin_salt"
    private const val KEY_FAILED_ATTEMPTS = "pin_failed_attempts"
    private const val KEY_LOCKED_UNTIL = "pin_locked_until"

    /** Количество неудачных попыток до блокировки */
    private const val MAX_ATTEMPTS = 5

    /** Длительность блокировки в миллисекундах */
    private const val LOCKOUT_MS = 30_000L

    /** Ровно 5 цифр. */
    private val PIN_PATTERN = Regex("^\\d{5}$")

    sealed interface VerifyResult {
        data object Success : VerifyResult
        data class Invalid(val attemptsLeft: Int) : VerifyResult
        data class Locked(val remainingMs: Long) : VerifyResult
        data object NotSet : VerifyResult
    }

    fun setPin(context: Context, pin: String): Boolean {
        // Input that does not match, such as four or six digits or any letters, is rejected before
        // hashing, and the existing PIN stays untouched.
        if (!PIN_PATTERN.matches(pin)) return false
        return try {
            val (hash, salt) = PasswordService.Hasher.hashPassword(pin)
            SecureStorage.getSecurePreferences(context).edit()
                .putString(KEY_HASH, hash)
                .putString(KEY_SALT, salt)
                .putInt(KEY_FAILED_ATTEMPTS, 0)
                .remove(KEY_LOCKED_UNTIL)
                .apply()
            true
        } catch (_: Exception) {
            false
        }
    }

    fun isSet(context: Context): Boolean {
        val p = SecureStorage.getSecurePreferences(context)
        return p.getString(KEY_HASH, null) != null && p.getString(KEY_SALT, null) != null
    }

    fun verify(context: Context, pin: String): VerifyResult {
        val p = SecureStorage.getSecurePreferences(context)
        val hash = p.getString(KEY_HASH, null)
        val salt = p.getString(KEY_SALT, null)
        if (hash == null || salt == null) return VerifyResult.NotSet

        // Проверка блокировки
        val now = System.currentTimeMillis()
        val lockedUntil = p.getLong(KEY_LOCKED_UNTIL, 0L)
        // While the lock is active, the PIN is not checked and the failure count stays the same.
        // For example, lockedUntil 50,000 at now 20,000 returns Locked(30,000).
        if (lockedUntil > now) {
            return VerifyResult.Locked(lockedUntil - now)
        }

        val ok = try {
            PasswordService.Hasher.verifyPassword(pin, hash, salt)
        } catch (_: Exception) {
            false
        }

        return if (ok) {
            p.edit()
                .putInt(KEY_FAILED_ATTEMPTS, 0)
                .remove(KEY_LOCKED_UNTIL)
                .apply()
            VerifyResult.Success
        } else {
            // Failures are counted across calls. The first four wrong PINs return Invalid with 4,
            // 3, 2 and 1 attempts left. The fifth resets the counter to 0, starts a 30-second lock
            // and returns Locked(LOCKOUT_MS).
            val attempts = p.getInt(KEY_FAILED_ATTEMPTS, 0) + 1
            if (attempts >= MAX_ATTEMPTS) {
                p.edit()
                    .putInt(KEY_FAILED_ATTEMPTS, 0)
                    .putLong(KEY_LOCKED_UNTIL, now + LOCKOUT_MS)
                    .apply()
                VerifyResult.Locked(LOCKOUT_MS)
            } else {
                p.edit().putInt(KEY_FAILED_ATTEMPTS, attempts).apply()
                VerifyResult.Invalid(MAX_ATTEMPTS - attempts)
            }
        }
    }

    /**
     * Removes the attempt state together with the PIN, so isSet becomes false and verify returns
     * NotSet.
     */
    fun clear(context: Context) {
        SecureStorage.getSecurePreferences(context).edit()
            .remove(KEY_HASH)
            .remove(KEY_SALT)
            .remove(KEY_FAILED_ATTEMPTS)
            .remove(KEY_LOCKED_UNTIL)
            .apply()
    }
}
