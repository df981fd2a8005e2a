/*
 * Handles the one-shot alarms that ReminderScheduler sets: a daily reminder posts a motivational
 * notification, the cashback alarm posts the monthly cashback reminder, each only while the
 * login's notification settings allow it. Alarms are one-shot, so it then re-arms the next ones
 * through ReminderScheduler.reschedule.
 */
package ru.pritabex.apprageledger.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.manager.ReminderScheduler
import ru.pritabex.apprageledger.notification.NotificationHelper
import ru.pritabex.apprageledger.repository.AppRepository

class DailyReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pendingResult = goAsync()
        val appContext = context.applicationContext

        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                val repository = AppRepository(appContext)
                val login = intent.getStringExtra(ReminderScheduler.EXTRA_USER_LOGIN)
                    ?: repository.getActiveNotificationLogin()
                    ?: return@launch
                val settings = repository.getNotificationSettings(login)
                if (settings.enabled) {
                    if (intent.getBooleanExtra(ReminderScheduler.EXTRA_CASHBACK, false)) {
                        if (settings.cashbackEnabled) NotificationHelper.showCashbackNotification(appContext, login)
                    } else {
                        val reminder = repository.getReminder(intent.getLongExtra(ReminderScheduler.EXTRA_REMINDER_ID, -1L))
                        if (reminder != null && reminder.enabled) {
                            NotificationHelper.showMotivationalNotification(appContext, reminder.id, login)
                        }
                    }
                }
                ReminderScheduler.reschedule(appContext)
            } finally {
                pendingResult.finish()
            }
        }
    }
}
