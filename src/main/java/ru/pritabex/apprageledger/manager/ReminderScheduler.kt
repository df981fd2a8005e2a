/*
 * Schedules one-shot alarms that fire DailyReminderReceiver for each enabled user reminder and for
 * an optional monthly cashback reminder. The public entry points launch reschedule on a background
 * IO scope. Reschedule first cancels every existing alarm and re-runs the other reminder
 * schedulers, then rebuilds the alarms only when there is an active login whose notification
 * settings are enabled. Each alarm is identified by a PendingIntent request code derived from the
 * reminder id, so creating and cancelling must build the same intent shape.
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
import java.time.YearMonth
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.model.entity.Reminder
import ru.pritabex.apprageledger.receiver.DailyReminderReceiver
import ru.pritabex.apprageledger.repository.AppRepository

object ReminderScheduler {
    private const val REQUEST_BASE = 10_000
    private const val CASHBACK_REQUEST = 9_000
    const val EXTRA_REMINDER_ID = "reminder_id"
    const val EXTRA_CASHBACK = "cashback_reminder"
    const val EXTRA_USER_LOGIN = "reminder_user_login"

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later sync or login
     * calls still run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun sync(context: Context) {
        scope.launch { reschedule(context.applicationContext) }
    }

    fun onLogin(context: Context, login: String) {
        val appContext = context.applicationContext
        scope.launch {
            val repo = AppRepository(appContext)
            repo.setActiveNotificationLogin(login)
            repo.getNotificationSettings(login)
            reschedule(appContext)
        }
    }

    fun onManualLogout(context: Context) {
        val appContext = context.applicationContext
        scope.launch {
            val repo = AppRepository(appContext)
            repo.setActiveNotificationLogin(null)
            reschedule(appContext)
        }
    }

    fun cancelReminder(context: Context, reminderId: Long) {
        val alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java) ?: return
        // FLAG_NO_CREATE returns null when no matching alarm exists, so cancelling never creates a
        // PendingIntent just to discard it.
        pendingIntent(context, reminderId, PendingIntent.FLAG_NO_CREATE)?.let { pending ->
            alarmManager.cancel(pending)
            pending.cancel()
        }
    }

    suspend fun reschedule(context: Context) {
        val appContext = context.applicationContext
        val repo = AppRepository(appContext)
        val alarmManager = ContextCompat.getSystemService(appContext, AlarmManager::class.java) ?: return

        // Iterates getAllReminders rather than the active login's list, so alarms left by a
        // previously active login are cleared as well.
        repo.getAllReminders().forEach { oldReminder ->
            pendingIntent(appContext, oldReminder.id, PendingIntent.FLAG_NO_CREATE)?.let {
                alarmManager.cancel(it)
                it.cancel()
            }
        }
        pendingIntent(appContext, 0L, PendingIntent.FLAG_NO_CREATE, cashback = true)?.let {
            alarmManager.cancel(it)
            it.cancel()
        }

        // A failure in one scheduler must not stop the others. They run before the checks below,
        // so a logout or disabled settings reach their alarms too.
        runCatching { CreditReminderScheduler.reschedule(appContext) }
        // Each call is wrapped separately, so an exception in one scheduler is swallowed and the
        // remaining ones still run.
        runCatching { ChallengeReminderScheduler.reschedule(appContext) }
        runCatching { WarrantyReminderScheduler.reschedule(appContext) }
        runCatching { TrackedSubscriptionScheduler.reschedule(appContext) }

        // With no active login, for example after onManualLogout, every alarm stays cancelled and
        // nothing is rescheduled.
        val login = repo.getActiveNotificationLogin() ?: return
        val settings = repo.getNotificationSettings(login)
        if (!settings.enabled) return

        repo.getReminders(login).filter { it.enabled }.forEach { reminder ->
            schedule(appContext, reminder)
        }
        if (settings.cashbackEnabled) {
            scheduleCashback(appContext, settings.cashbackDay, settings.cashbackHour, settings.cashbackMinute)
        }
    }

    private fun schedule(context: Context, reminder: Reminder) {
        val pending = pendingIntent(context, reminder.id, PendingIntent.FLAG_UPDATE_CURRENT) ?: return
        scheduleAt(context, pending, reminder.hour, reminder.minute)
    }

    private fun scheduleCashback(context: Context, day: Int, hour: Int, minute: Int) {
        val pending = pendingIntent(context, 0L, PendingIntent.FLAG_UPDATE_CURRENT, cashback = true) ?: return
        scheduleAt(context, pending, hour, minute, day)
    }

    private fun scheduleAt(
        context: Context,
        pendingIntent: PendingIntent,
        hour: Int,
        minute: Int,
        dayOfMonth: Int? = null
    ) {
        val alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java) ?: return
        val triggerAt = if (dayOfMonth == null) nextTrigger(hour, minute)
        else nextMonthlyTrigger(dayOfMonth, hour, minute)
        // From Android 12 on, exact alarms need permission; without it the code falls back to an
        // inexact alarm that may fire late. Below that version, the exact path is always used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
        } else {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
        }
    }

    private fun pendingIntent(
        context: Context,
        reminderId: Long,
        flags: Int,
        cashback: Boolean = false
    ): PendingIntent? {
        val intent = Intent(context, DailyReminderReceiver::class.java).apply {
            if (cashback) {
                putExtra(EXTRA_CASHBACK, true)
            } else {
                putExtra(EXTRA_REMINDER_ID, reminderId)
            }
        }
        // Intent extras are ignored when PendingIntents are matched, so only the request code
        // tells alarms apart. For example, reminder id 42 gets code 10042, while cashback always
        // uses 9000.
        val requestCode = if (cashback) CASHBACK_REQUEST else (REQUEST_BASE + reminderId).toInt()
        // FLAG_IMMUTABLE is combined with the caller's flags, as Android 12 and later require a
        // mutability flag.
        return PendingIntent.getBroadcast(context, requestCode, intent, flags or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun nextMonthlyTrigger(day: Int, hour: Int, minute: Int): Long {
        val now = LocalDateTime.now()
        val month = YearMonth.from(now)
        // The day is clamped to the month's length, so day 31 in April schedules April 30.
        var target = month.atDay(day.coerceAtMost(month.lengthOfMonth())).atTime(hour, minute)
        // A target equal to now counts as past. The next month is then clamped again; for example,
        // day 31 falls on February 28 or 29.
        if (!target.isAfter(now)) {
            val next = month.plusMonths(1)
            target = next.atDay(day.coerceAtMost(next.lengthOfMonth())).atTime(hour, minute)
        }
        // The local date-time is converted to epoch millis in the device's current time zone, as
        // that zone is at scheduling time.
        return target.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }

    private fun nextTrigger(hour: Int, minute: Int): Long {
        val now = LocalDateTime.now()
        val today = LocalDate.now()
        var target = today.atTime(hour, minute)
        // For example, a reminder at 08:00 being scheduled at 09:15 moves to 08:00 tomorrow. An
        // exact match with the current time also goes to tomorrow.
        if (!target.isAfter(now)) {
            target = today.plusDays(1).atTime(hour, minute)
        }
        return target.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }
}
