/*
 * Posts a single auto-cancelling notification that opens NotificationRouterActivity with an extra
 * asking it to open downloads. The channel is created on every call, and creating an existing
 * channel id again does not add a second channel. The fixed notification id means a repeat call
 * replaces the earlier notification instead of stacking another.
 */
package ru.pritabex.apprageledger.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import ru.pritabex.apprageledger.NotificationRouterActivity
import ru.pritabex.apprageledger.R

object ApkDownloadNotifier {
    private const val CHANNEL_ID = "apk_download"
    private const val NOTIFICATION_ID = 2001

    fun show(context: Context) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.apk_download_channel),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        manager.createNotificationChannel(channel)

        val intent = Intent(context, NotificationRouterActivity::class.java).apply {
            putExtra("notification_open_downloads", true)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes
        // its extras, while FLAG_IMMUTABLE stops other apps from changing the intent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.apk_download_title))
            .setContentText(context.getString(R.string.apk_download_text))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()

        manager.notify(NOTIFICATION_ID, notification)
    }
}
