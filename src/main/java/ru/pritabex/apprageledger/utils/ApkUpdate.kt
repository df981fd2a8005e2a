/*
 * Fetches the remote version.json with OkHttp and parses it into RemoteVersion. The call blocks,
 * so callers must keep it off the main thread. A status outside 200–299, an empty body or invalid
 * JSON throws, while missing fields fall back to defaults.
 */
package ru.pritabex.apprageledger.utils

import java.time.Instant
import java.time.OffsetDateTime
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

import ru.pritabex.apprageledger.constants.api.Back

object ApkUpdate {
    data class RemoteVersion(
        val versionCode: Int,
        val updatedAt: Instant?
    )

    val HOST get() = Back.SERVER?.removeSuffix("/") ?: "https://updates.example"
    val VERSION_URL get() = "$HOST/app/version.json"
    val APK_URL get() = "$HOST/app/grossbuh-rage.apk"

    fun fetchVersion(): RemoteVersion {
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        val request = Request.Builder()
            .url(VERSION_URL)
            .get()
            .header("User-Agent", "AppRageLedger")
            .build()

        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                error("HTTP ${response.code}")
            }
            val body = response.body?.string() ?: error("Пустой version.json")
            val json = JSONObject(body)
            // optString returns an empty string for a missing key, and takeIf turns that into
            // null. An unparseable timestamp also becomes null instead of failing the whole call.
            val updatedAtRaw = json.optString("updatedAt").takeIf { it.isNotBlank() }
            val updatedAt = updatedAtRaw?.let { raw ->
                runCatching { OffsetDateTime.parse(raw).toInstant() }.getOrNull()
            }
            // A missing or non-numeric versionCode becomes 0.
            return RemoteVersion(
                versionCode = json.optInt("versionCode", 0),
                updatedAt = updatedAt
            )
        }
    }
}
