/*
 * Turns a scheduled broadcast for one tracked subscription into a payment notification, off the
 * main thread. Repository data and ReminderPreferences act as gates, and the notification carries
 * the subscription's title, next payment date and price.
 */
package ru.pritabex.apprageledger.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.manager.ReminderPreferences
import ru.pritabex.apprageledger.notification.NotificationHelper
import ru.pritabex.apprageledger.repository.AppRepository

class TrackedSubscriptionReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // goAsync extends the receiver's lifetime for the coroutine; the finally block releases it
        // on every exit, including the early returns.
        val pendingResult = goAsync()
        val appContext = context.applicationContext

        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                val login = intent.getStringExtra("tracked_subscription_login").orEmpty()
                val subscriptionId = intent.getLongExtra("tracked_subscription_id", -1L)
                // -1 is the default when the id extra is absent, so an id of zero or less counts
                // as missing.
                if (login.isBlank() || subscriptionId <= 0L) return@launch

                val repository = AppRepository(appContext!!)
                // Alarms left by a login that is no longer active stay silent.
                if (repository.getActiveNotificationLogin() != login) return@launch
                val notificationSettings = repository.getNotificationSettings(login)
                // Every check from here returns silently. The per-login settings, the lookup by
                // both id and login, the active flag and the app-wide subscription toggle must all
                // pass.
                if (!notificationSettings.enabled) return@launch
                val subscription = repository.getTrackedSubscription(subscriptionId, login) ?: return@launch
                if (!subscription.isActive) return@launch
                if (!ReminderPreferences(appContext!!).subscriptionEnabled) return@launch

                NotificationHelper.showTrackedSubscriptionNotification(
                    appContext!!,
                    login,
                    subscription.title,
                    subscription.nextPaymentDate,
                    subscription.price
                )
            } finally {
                pendingResult.finish()
            }
        }
    }
}
