/*
 * Handles a challenge reminder broadcast on an IO coroutine: it loads the user's challenge
 * participation and refreshes it. It then posts a notification only if no top-up is dated today
 * and notifications are enabled, and finally arms the next reminder through the scheduler.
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
import ru.pritabex.apprageledger.challenge.Challenges
import ru.pritabex.apprageledger.manager.ChallengeReminderScheduler
import ru.pritabex.apprageledger.notification.NotificationHelper
import ru.pritabex.apprageledger.repository.AppRepository

class ChallengeReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // goAsync keeps the broadcast alive after onReceive returns, so the coroutine can finish;
        // every path reaches finish() in the finally block.
        val pendingResult = goAsync()
        val appContext = context.applicationContext

        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                val login = intent.getStringExtra("challenge_reminder_login").orEmpty()
                val key = intent.getStringExtra("challenge_reminder_key").orEmpty()
                // Missing extras become empty through orEmpty, so a malformed intent exits here
                // without rescheduling.
                if (login.isBlank() || key.isBlank()) return@launch

                val repository = AppRepository(appContext!!)
                // Alarms left by a login that is no longer active stay silent.
                if (repository.getActiveNotificationLogin() != login) return@launch
                val participation = repository.getChallengeParticipation(login, key) ?: return@launch
                val refreshed = repository.refreshChallenge(participation)
                // Compared with today's date in the device's default zone; a top-up dated today
                // suppresses the reminder.
                val alreadySavedToday = refreshed.lastTopUpDate == LocalDate.now()

                if (!alreadySavedToday) {
                    val settings = repository.getNotificationSettings(login)
                    if (settings.enabled) {
                        val title = Challenges.byKey(key)?.title ?: "Челлендж"
                        NotificationHelper.showChallengeNotification(
                            appContext!!,
                            login,
                            key,
                            title
                        )
                    }
                }

                // Runs whether or not a notification was shown, but never after the early returns
                // above.
                ChallengeReminderScheduler.reschedule(appContext!!)
            } finally {
                pendingResult.finish()
            }
        }
    }
}
