/*
 * Sets one wake-up alarm for each warranty of the active notification user. The alarm fires a set
 * number of days before the warranty's end date and is delivered to WarrantyReminderReceiver. sync
 * runs reschedule on a background IO scope and discards any failure. reschedule checks the login,
 * the notification settings, the reminder preferences and the subscription, then calls schedule
 * for each warranty. schedule either cancels that warranty's alarm or sets it again, using the
 * broadcast built by pendingIntent.
 */
package ru.pritabex.apprageledger.manager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.content.ContextCompat

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import ru.pritabex.apprageledger.model.entity.Warranty
import ru.pritabex.apprageledger.receiver.WarrantyReminderReceiver
import ru.pritabex.apprageledger.repository.AppRepository

object WarrantyReminderScheduler {
    const val EXTRA_LOGIN: String = "warranty_reminder_login"
    const val EXTRA_ID: String = "warranty_reminder_id"
    const val EXTRA_TITLE: String = "warranty_reminder_title"

    private const val REQUEST_BASE: Int = 90_000

    /**
     * SupervisorJob keeps the scope usable for later sync calls after one launched job fails.
     */
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun sync(context: Context) {
        val appContext: Context = context.applicationContext
        scope.launch {
            runCatching { reschedule(appContext) }
        }
    }

    suspend fun reschedule(context: Context) {
        val appContext: Context = context.applicationContext
        val repository: AppRepository = AppRepository(appContext)
        val login: String? = repository.getActiveNotificationLogin()
        // None of these early returns cancel anything, so alarms set earlier stay in place when
        // reminders are turned off here.
        if (login == null) {
            return
        }
        val settings = repository.getNotificationSettings(login)
        if (!settings.enabled) {
            return
        }

        val prefs: ReminderPreferences = ReminderPreferences(appContext)
        if (!prefs.warrantyEnabled) {
            return
        }

        val user = repository.getUserByLogin(login)
        if (user == null || !user.subscription.canUseWarranty) {
            return
        }

        for (warranty in repository.getWarranties(login)) {
            schedule(context, login, warranty, prefs.warrantyDays, prefs.warrantyHour)
        }
    }

    private fun schedule(
        context: Context,
        login: String,
        warranty: Warranty,
        daysBefore: Int,
        hour: Int
    ) {
        val alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java) ?: return
        // Flag matching means this one PendingIntent both replaces an existing alarm for the
        // warranty and serves as the handle to cancel it.
        val cancelIntent = pendingIntent(context, login, warranty.id, PendingIntent.FLAG_UPDATE_CURRENT) ?: return
        // Expired or switched-off warranties lose both the alarm and the PendingIntent itself.
        if (!warranty.notifyEnabled || warranty.endDate.isBefore(LocalDate.now())) {
            alarmManager.cancel(cancelIntent)
            cancelIntent.cancel()
            return
        }

        val reminderDate = warranty.endDate.minusDays(daysBefore.toLong())
        // The hour is clamped, so a stored 25 becomes 23:00 on the end date minus daysBefore.
        val reminderDateTime = LocalDateTime.of(reminderDate, LocalTime.of(hour.coerceIn(0, 23), 0))
        // A reminder moment that has already passed is cancelled instead of firing at once.
        if (!reminderDateTime.isAfter(LocalDateTime.now())) {
            alarmManager.cancel(cancelIntent)
            cancelIntent.cancel()
            return
        }

        val triggerAt = reminderDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // From Android 12, exact alarms need the exact-alarm permission, so without it the alarm
        // falls back to an inexact while-idle alarm.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, cancelIntent)
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, cancelIntent)
        }
    }

    private fun pendingIntent(
        context: Context,
        login: String,
        warrantyId: Long,
        flags: Int
    ): PendingIntent? {
        val intent: Intent = Intent(context, WarrantyReminderReceiver::class.java)
        intent.putExtra(EXTRA_LOGIN, login)
        // Extras are ignored when PendingIntents are matched, so the data URI carries the full
        // warranty id; the request code, e.g. id 12345 gives 90000 + 3345 = 93345, can repeat.
        intent.putExtra(EXTRA_ID, warrantyId)
        intent.data = Uri.fromParts("warranty", warrantyId.toString(), null)
        // Request code is derived from the warranty id so each warranty has its own alarm
        return PendingIntent.getBroadcast(
            context,
            REQUEST_BASE + (warrantyId % 9_000).toInt(),
            intent,
            flags or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
