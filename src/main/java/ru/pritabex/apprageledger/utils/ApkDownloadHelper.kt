/*
 * Cancels and deletes every DownloadManager entry whose local file ends with the app's APK name,
 * freeing that file name for a new download. Ids are collected first and removed only after the
 * cursor is closed.
 */
package ru.pritabex.apprageledger.utils

import android.app.DownloadManager
import android.content.Context

object ApkDownloadHelper {
    fun removeExisting(context: Context) {
        val downloadManager = context.getSystemService(DownloadManager::class.java) ?: return
        val query = DownloadManager.Query()
        val ids = mutableListOf<Long>()
        downloadManager.query(query).use { cursor ->
            val idIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID)
            val uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
            // If the provider lacks either column, nothing is removed.
            if (idIndex < 0 || uriIndex < 0) return
            while (cursor.moveToNext()) {
                val uriString = cursor.getString(uriIndex).orEmpty()
                if (uriString.endsWith("/grossbuh-rage.apk")) {
                    ids.add(cursor.getLong(idIndex))
                }
            }
        }

        ids.forEach { downloadManager.remove(it) }
    }
}
