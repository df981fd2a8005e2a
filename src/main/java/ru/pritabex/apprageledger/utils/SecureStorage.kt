/*
 * Opens an encrypted SharedPreferences file whose key is held in the Android Keystore. If opening
 * fails, it wipes the stored file, deletes the key and tries once more. An exception from that
 * second attempt is not caught and reaches the caller.
 */
package ru.pritabex.apprageledger.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import java.security.KeyStore

object SecureStorage {

    private const val MASTER_KEY_ALIAS = "rage_biometric_auth_key"
    private const val PREFS_NAME = "rage_secure_prefs"

    /**
     * Recovery trades data for availability: after a failed open, everything stored earlier is
     * gone.
     */
    fun getSecurePreferences(context: Context): SharedPreferences {
        return try {
            createEncryptedPreferences(context)
        } catch (e: Exception) {
            // Если не удалось открыть хранилище,
            // удаляем старые данные и ключ, после чего создаём чистое хранилище.
            clearCorruptedData(context)
            createEncryptedPreferences(context)
        }
    }

    /**
     * Key names use deterministic AES256-SIV, so the same name always maps to the same stored
     * entry; values use AES256-GCM.
     */
    private fun createEncryptedPreferences(context: Context): SharedPreferences {
        val keySpec = MasterKey.Builder(context, MASTER_KEY_ALIAS)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()

        return EncryptedSharedPreferences.create(
            context,
            PREFS_NAME,
            keySpec,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * The plain getSharedPreferences call opens the same underlying file, because it uses the same
     * PREFS_NAME, so clearing it removes the encrypted entries.
     */
    private fun clearCorruptedData(context: Context) {
        // 1. Удаляем сохранённые (зашифрованные) SharedPreferences
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().clear().apply()

        // 2. Удаляем ключ из Keystore
        try {
            KeyStore.getInstance("AndroidKeyStore").apply {
                load(null)
                // Without the old key, MasterKey.Builder creates a fresh one on the retry,
                // matching the now-empty file.
                deleteEntry(MASTER_KEY_ALIAS)
            }
        } catch (e: Exception) {
            // A failure here is only logged, so the retry in getSecurePreferences still runs.
            Log.e("SecureStorage", "Error clearing key", e)
        }
    }
}
