/*
 * Schedules one alarm per credit that broadcasts to CreditReminderReceiver ahead of that credit's
 * next payment. sync runs reschedule on a background scope and drops any failure. reschedule
 * cancels every credit's alarm first, then schedules new ones only if the notification settings,
 * the subscription and each credit's own flag allow it. schedule turns the next payment date into
 * a trigger time. cancel and schedule both build their PendingIntent through pendingIntent, so the
 * same credit id always resolves to the same alarm.
 */
package ru.pritabex.apprageledger.manager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.content.ContextCompat

import java.time.LocalDateTime
import java.time.ZoneId

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import ru.pritabex.apprageledger.credit.CreditCalculator
import ru.pritabex.apprageledger.model.entity.Credit
import ru.pritabex.apprageledger.receiver.CreditReminderReceiver
import ru.pritabex.apprageledger.repository.AppRepository

object CreditReminderScheduler {
    private const val REQUEST_BASE = 30_000
    const val EXTRA_LOGIN = "credit_reminder_login"
    const val EXTRA_CREDIT_UUID = "credit_reminder_uuid"

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later sync calls, and
     * the IO dispatcher keeps repository work off the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun sync(context: Context) {
        val app = context.applicationContext
        scope.launch {
            runCatching { reschedule(app) }
        }
    }

    suspend fun reschedule(context: Context) {
        val app = context.applicationContext
        val repo = AppRepository(app)
        // Every request code in the range is cleared, so alarms set under another login, or left
        // after a logout, go too.
        (0L until 9000L).forEach { cancel(app, it) }
        val login = repo.getActiveNotificationLogin() ?: return
        val credits = repo.getCredits(login)
        // Cancelling runs before any gate check, so turning off settings or losing the
        // subscription still clears alarms that were already set.
        credits.forEach { cancel(app, it.id) }
        if (credits.isEmpty()) return
        val settings = repo.getNotificationSettings(login)
        if (!settings.enabled) return
        val user = repo.getUserByLogin(login) ?: return
        val subscription = user.subscription ?: return
        if (!subscription.canCreditNotifications) return
        credits.filter { it.notifyEnabled }.forEach { credit ->
            schedule(app, login, credit)
        }
    }

    private suspend fun schedule(context: Context, login: String, credit: Credit) {
        val repo = AppRepository(context)
        val early = repo.getEarlyRepayments(login, credit.uuid)
        val dueDate = CreditCalculator.nextPaymentDate(credit, early) ?: return
        val alertDate = dueDate.minusDays(credit.notifyDaysBefore.toLong())
        // Example: a payment due on the 15th with notifyDaysBefore 3 and notifyHour 30 gives an
        // alert at 23:00 on the 12th, because the hour is clamped to 0..23.
        var alertAt = java.time.LocalDateTime.of(
            alertDate,
            java.time.LocalTime.of(credit.notifyHour.coerceIn(0, 23), 0)
        )
        // Roll forward month by month (at most 24 times) until the reminder lies in the future
        var guard = 0
        var paymentCursor = dueDate
        while (alertAt.isBefore(LocalDateTime.now()) && guard < 24) {
            guard++
            paymentCursor = paymentCursor.plusMonths(1)
            alertAt = java.time.LocalDateTime.of(
                paymentCursor.minusDays(credit.notifyDaysBefore.toLong()),
                java.time.LocalTime.of(credit.notifyHour.coerceIn(0, 23), 0)
            )
        }
        // If 24 monthly steps still leave the alert in the past, nothing is scheduled.
        if (alertAt.isBefore(LocalDateTime.now())) return
        val triggerMillis = alertAt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val pending = pendingIntent(context, credit.id, login, credit.uuid, PendingIntent.FLAG_UPDATE_CURRENT)
            ?: return
        val alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java) ?: return
        // On Android 12 and later without exact-alarm permission, an inexact alarm is used, so the
        // reminder may fire somewhat late.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMillis, pending)
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMillis, pending)
        }
    }

    fun cancel(context: Context, creditId: Long) {
        val alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java) ?: return
        // FLAG_NO_CREATE returns null when no matching alarm exists, and the call then does
        // nothing. Intent matching ignores extras, so the empty login and uuid still find the
        // alarm that schedule set.
        val pending = pendingIntent(context, creditId, "", "", PendingIntent.FLAG_NO_CREATE) ?: return
        alarmManager.cancel(pending)
        pending.cancel()
    }

    /**
     * The request code is REQUEST_BASE plus creditId % 9000. For example, id 12345 gives 30000 +
     * 3345 = 33345, and non-negative ids stay within 30000..38999.
     */
    private fun pendingIntent(
        context: Context,
        creditId: Long,
        login: String,
        uuid: String,
        flags: Int
    ): PendingIntent? {
        // FLAG_UPDATE_CURRENT from schedule replaces these extras on an existing PendingIntent.
        // FLAG_IMMUTABLE is always added.
        val intent = Intent(context, CreditReminderReceiver::class.java).apply {
            putExtra(EXTRA_LOGIN, login)
            putExtra(EXTRA_CREDIT_UUID, uuid)
        }
        // Request code is derived from the credit id so each credit has its own alarm
        return PendingIntent.getBroadcast(
            context,
            REQUEST_BASE + (creditId % 9000L).toInt(),
            intent,
            flags or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
