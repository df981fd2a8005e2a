/*
 * Starts the APK update download through DownloadManager into the public Downloads folder. It
 * first clears old entries with ApkDownloadHelper.removeExisting so the fixed file name is free.
 * The returned value is the DownloadManager download id.
 */
package ru.pritabex.apprageledger.utils

import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment

import ru.pritabex.apprageledger.R

object ApkDownloadRequest {
    fun enqueue(context: Context): Long {
        val downloadManager = context.getSystemService(DownloadManager::class.java)
            ?: error("DownloadManager недоступен")

        ApkDownloadHelper.removeExisting(context)

        return try {
            downloadManager.enqueue(request(context, "grossbuh-rage.apk"))
        } catch (first: Exception) {
            try {
                downloadManager.enqueue(request(context, "grossbuh-rage-${System.currentTimeMillis()}.apk"))
            } catch (second: Exception) {
                error("Не удалось создать загрузку: ${first.message ?: "ошибка"} / ${second.message ?: "ошибка"}")
            }
        }
    }

    /**
     * Both attempts share every setting except the destination file name.
     */
    private fun request(context: Context, fileName: String): DownloadManager.Request {
        return DownloadManager.Request(Uri.parse(ApkUpdate.APK_URL))
            .setTitle(context.getString(R.string.app_name))
            .setDescription(context.getString(R.string.update_download_description))
            .setMimeType("application/vnd.android.package-archive")
            .addRequestHeader("bypass-tunnel-reminder", "true")
            .addRequestHeader("User-Agent", "AppRageLedger")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
    }
}
