/*
 * Handles a warranty-reminder broadcast on a background coroutine, checking in order the account
 * notification settings, the user's subscription, the warranty's own flag and end date, and a
 * local preference, and posts a notification only when every check passes. The broadcast is kept
 * alive by goAsync until the coroutine's finally block calls finish.
 */
package ru.pritabex.apprageledger.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.manager.ReminderPreferences
import ru.pritabex.apprageledger.notification.NotificationHelper
import ru.pritabex.apprageledger.repository.AppRepository

class WarrantyReminderReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // goAsync lets the work continue after onReceive returns, and the finally block calls
        // finish on every path, including early returns and exceptions.
        val pendingResult = goAsync()
        val appContext = context.applicationContext

        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                val login = intent.getStringExtra("warranty_reminder_login").orEmpty()
                val warrantyId = intent.getLongExtra("warranty_reminder_id", -1L)
                // Missing extras give an empty login or -1, so either case ends without any
                // action.
                if (login.isBlank() || warrantyId <= 0L) return@launch

                val repository = AppRepository(appContext)
                // Alarms left by a login that is no longer active stay silent.
                if (repository.getActiveNotificationLogin() != login) return@launch
                
                // 1. Notification settings
                val settings = repository.getNotificationSettings(login)
                if (!settings.enabled) return@launch

                // 2. User & Subscription
                val user = repository.getUserByLogin(login) ?: return@launch
                if (!user.subscription.canUseWarranty) return@launch

                // 3. Warranty Item Check
                val warranty = repository.getWarranty(warrantyId, login) ?: return@launch
                if (!warranty.notifyEnabled) return@launch
                // A warranty ending today still gets a notification, because only dates strictly
                // before today stop it.
                if (warranty.endDate.isBefore(LocalDate.now())) return@launch

                // 4. Local reminder preference
                val localPrefs = ReminderPreferences(appContext)
                if (!localPrefs.warrantyEnabled) return@launch

                NotificationHelper.showWarrantyNotification(
                    appContext,
                    login,
                    warranty.title,
                    warranty.endDate
                )
            } finally {
                pendingResult.finish()
            }
        }
    }
}
