/*
 * Reads a content URI fully as UTF-8 text, closing the reader, and throws IllegalStateException if
 * no stream opens.
 */
package ru.pritabex.apprageledger

import android.net.Uri

internal fun CalendarActivity.readBackupJson(uri: Uri): String {
    return contentResolver.openInputStream(uri)
        ?.bufferedReader(Charsets.UTF_8)
        ?.use { it.readText() }
        ?: error("Не удалось открыть файл")
}
