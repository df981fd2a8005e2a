/*
 * Hashes passwords with PBKDF2-HMAC-SHA512 and a fresh random salt, and checks a password against
 * a stored hash and salt. hashPassword and verifyPassword both go through hashWithSalt, so the
 * algorithm, iteration count and key length must stay the same on both sides. Changing any of
 * these constants makes hashes stored earlier stop matching. Salts and hashes are passed around as
 * Base64 strings without line breaks.
 */
package ru.pritabex.apprageledger.service

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class PasswordService {
    object Hasher {
        private const val ALGORITHM = "PBKDF2WithHmacSHA512"
        private const val ITERATIONS = 310000
        /**
         * Key length is in bits: 512 bits give a 64-byte hash, which encodes to 88 Base64
         * characters. The 32-byte salt encodes to 44 characters.
         */
        private const val KEY_LENGTH = 512
        private const val SALT_LENGTH = 32

        private val secureRandom = SecureRandom()

        /**
         * Генерирует случайную соль в виде Base64-строки.
         */
        private fun generateSalt(): String {
            val saltBytes = ByteArray(SALT_LENGTH)
            secureRandom.nextBytes(saltBytes)
            return Base64.encodeToString(saltBytes, Base64.NO_WRAP)
        }

        /**
         * Хэширует строку паролей.
         * Возвращает пару (hashedPassword, salt)
         */
        fun hashPassword(plainPassword: String): Pair<String, String> {
            val salt = generateSalt()
            val hash = hashWithSalt(plainPassword, salt)
            return Pair(hash, salt)
        }

        /**
         * Хэширует пароль с известной солью (для верификации).
         */
        fun getHashWithKnownSalt(plainPassword: String, salt: String): String {
            return hashWithSalt(plainPassword, salt)
        }

        /**
         * Сверка пароля с его хэшом из БД и солью.
         */
        fun verifyPassword(
            plainPassword: String,
            hashedPasswordFromDb: String,
            salt: String
        ): Boolean {
            return try {
                val rehashed = hashWithSalt(plainPassword, salt)
                val newHashBytes = Base64.decode(rehashed, Base64.NO_WRAP)
                val storedHashBytes = Base64.decode(hashedPasswordFromDb, Base64.NO_WRAP)
                // The decoded bytes are compared rather than the strings. MessageDigest.isEqual
                // takes the same time wherever the arrays differ. A malformed stored hash or salt
                // throws while decoding and yields false.
                MessageDigest.isEqual(newHashBytes, storedHashBytes)
            } catch (e: Exception) {
                false
            }
        }

        private fun hashWithSalt(plainPassword: String, salt: String): String {
            val saltBytes = Base64.decode(salt, Base64.NO_WRAP)
            val factory = SecretKeyFactory.getInstance(ALGORITHM)
            val charArray: CharArray = plainPassword.toCharArray()
            val spec: PBEKeySpec = PBEKeySpec(charArray, saltBytes, ITERATIONS, KEY_LENGTH)
            val keyBytes: ByteArray = factory.generateSecret(spec).encoded
            return Base64.encodeToString(keyBytes, Base64.NO_WRAP)
        }
    }
}
