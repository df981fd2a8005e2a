/*
 * Writes the backup JSON to the chosen document and throws when no output stream can be opened.
 */
package ru.pritabex.apprageledger

import android.net.Uri

internal fun CalendarActivity.writeBackup(uri: Uri, json: String) {
    contentResolver.openOutputStream(uri)?.bufferedWriter()?.use { it.write(json) }
        ?: error("Не удалось открыть файл")
}
