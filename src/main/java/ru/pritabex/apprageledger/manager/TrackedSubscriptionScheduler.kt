/*
 * Schedules one wake-up alarm per tracked subscription, which broadcasts to
 * TrackedSubscriptionReminderReceiver ahead of its next payment date. sync runs reschedule on a
 * background IO scope. reschedule checks the active login, notification settings and
 * ReminderPreferences, then passes each subscription to schedule. schedule either cancels that
 * subscription's alarm or sets it. pendingIntent derives the request code from the subscription
 * id, so rescheduling an id replaces its earlier alarm.
 */
package ru.pritabex.apprageledger.manager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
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

import ru.pritabex.apprageledger.model.entity.TrackedSubscription
import ru.pritabex.apprageledger.receiver.TrackedSubscriptionReminderReceiver
import ru.pritabex.apprageledger.repository.AppRepository

object TrackedSubscriptionScheduler {
    /**
     * Extra keys written by pendingIntent; public so other code can read them from the delivered
     * intent.
     */
    const val EXTRA_LOGIN = "tracked_subscription_login"

    const val EXTRA_ID = "tracked_subscription_id"

    private const val REQUEST_BASE = 100_000

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later sync calls still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun sync(context: Context) {
        val app = context.applicationContext
        scope.launch {
            // runCatching discards any failure from reschedule, so sync never throws.
            runCatching { reschedule(app) }
        }
    }

    suspend fun reschedule(context: Context) {
        val app = context.applicationContext
        val repository = AppRepository(app)
        // Nothing is scheduled when there is no active login, notifications are disabled, or
        // subscription reminders are off.
        val login = repository.getActiveNotificationLogin() ?: return
        val notificationSettings = repository.getNotificationSettings(login)
        if (!notificationSettings.enabled) return
        val prefs = ReminderPreferences(app)
        if (!prefs.subscriptionEnabled) return
        repository.getTrackedSubscriptions(login).forEach { subscription ->
            schedule(context, login, subscription, prefs.subscriptionDays, prefs.subscriptionHour)
        }
    }

    private fun schedule(
        context: Context,
        login: String,
        item: TrackedSubscription,
        daysBefore: Int,
        hour: Int,
    ) {
        val alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java) ?: return
        val pendingIntent = pendingIntent(context, login, item.id, PendingIntent.FLAG_UPDATE_CURRENT) ?: return

        // Inactive or past-due subscriptions get their alarm cancelled, and the PendingIntent
        // itself is cancelled too.
        if (!item.isActive || item.nextPaymentDate.isBefore(LocalDate.now())) {
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
            return
        }

        // An hour outside 0..23 is clamped, so 25 becomes 23; with daysBefore 3 and hour 9, the
        // reminder is at 09:00 three days before the payment date.
        val remindAt = LocalDateTime.of(
            item.nextPaymentDate.minusDays(daysBefore.toLong()),
            LocalTime.of(hour.coerceIn(0, 23), 0),
        )
        // A reminder time that has already passed cancels the alarm rather than firing it at once.
        if (!remindAt.isAfter(LocalDateTime.now())) {
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
            return
        }

        val triggerAt = remindAt
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()
        // Fall back to an inexact alarm when exact alarms are not permitted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
            return
        }
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
    }

    private fun pendingIntent(
        context: Context,
        login: String,
        id: Long,
        flags: Int,
    ): PendingIntent? {
        val intent = Intent(context, TrackedSubscriptionReminderReceiver::class.java).apply {
            putExtra(EXTRA_LOGIN, login)
            putExtra(EXTRA_ID, id)
        }
        return PendingIntent.getBroadcast(
            context,
            REQUEST_BASE + id.toInt(),
            intent,
            flags or PendingIntent.FLAG_IMMUTABLE,
        )
    }
}
