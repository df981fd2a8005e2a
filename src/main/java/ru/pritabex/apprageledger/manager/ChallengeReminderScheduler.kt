/*
 * Keeps reminder alarms on AlarmManager for each challenge participation, covering today and
 * tomorrow. sync runs reschedule on a background scope. reschedule loads the active login and its
 * settings, then calls schedule for each participation. schedule clears that participation's old
 * alarms and then sets broadcasts to ChallengeReminderReceiver at times seeded by the date.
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
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.model.entity.ChallengeParticipation
import ru.pritabex.apprageledger.receiver.ChallengeReminderReceiver
import ru.pritabex.apprageledger.repository.AppRepository

object ChallengeReminderScheduler {

    const val EXTRA_LOGIN = "challenge_reminder_login"
    const val EXTRA_CHALLENGE_KEY = "challenge_reminder_key"
    private const val REQUEST_BASE = 80_000

    /**
     * Background scope whose SupervisorJob keeps one failed launch from cancelling later ones.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun sync(context: Context) {
        val appContext = context.applicationContext
        // Failures are swallowed by runCatching, and the caller is never blocked or told of them.
        scope.launch { runCatching { reschedule(appContext) } }
    }

    suspend fun reschedule(context: Context) {
        val appContext = context.applicationContext
        val repository = AppRepository(appContext)
        // Nothing is scheduled when there is no active login or notifications are disabled.
        val login = repository.getActiveNotificationLogin() ?: return
        val settings = repository.getNotificationSettings(login)
        if (!settings.enabled) return
        repository.getChallengeParticipations(login).forEach { participation ->
            schedule(context, login, participation)
        }
    }

    private fun schedule(context: Context, login: String, participation: ChallengeParticipation) {
        val alarmManager = ContextCompat.getSystemService(context, AlarmManager::class.java) ?: return
        // Each participation owns a block of 20 request codes; clear any alarms left in it.
        repeat(20) { index ->
            pendingIntent(context, login, participation.challengeKey, (participation.id * 20).toInt() + index, PendingIntent.FLAG_NO_CREATE)?.let { pendingIntent ->
                alarmManager.cancel(pendingIntent)
                pendingIntent.cancel()
            }
        }

        val now = LocalDateTime.now()
        listOf(0 to LocalDate.now(), 1 to LocalDate.now().plusDays(1)).forEach { (dayOffset, date) ->
            randomTimes(date)
                .mapNotNull { time ->
                    val dateTime = date.atTime(time)
                    // Times earlier today that have already passed are dropped before indexing, so
                    // the remaining times are numbered from 0.
                    if (dateTime.isAfter(now)) dateTime else null
                }
                .forEachIndexed { index, dateTime ->
                    val triggerAt = dateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
                    // Example: id 1234 gives 1234 * 20 = 24680, and tomorrow's third time (index 2)
                    // gets 24680 + 5 + 2 = 24687. Codes stay inside the 20-code block that the
                    // cancel loop clears.
                    val requestCode = (participation.id * 20).toInt() + (dayOffset * 5) + index
                    val pendingIntent = pendingIntent(context, login, participation.challengeKey, requestCode, PendingIntent.FLAG_UPDATE_CURRENT)
                    if (pendingIntent != null) {
                        // On Android 12 and later without exact-alarm permission, an inexact alarm
                        // is set instead, since the exact call needs that permission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms()) {
                            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
                        } else {
                            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, pendingIntent)
                        }
                    }
                }
        }
    }

    private fun randomTimes(date: LocalDate): List<LocalTime> {
        // Seeding with the epoch day makes every reschedule on the same date pick the same five
        // distinct hours from 10 to 21, in ascending order.
        val hours = (10..21).shuffled(Random(date.toEpochDay())).take(5).sorted()
        // One minute, also seeded by the date, is shared by all five times.
        val minute = Random(date.toEpochDay() * 31L).nextInt(0, 60)
        return hours.map { hour -> LocalTime.of(hour, minute) }
    }

    private fun pendingIntent(context: Context, login: String, key: String, requestCode: Int, flag: Int): PendingIntent? {
        val intent = Intent(context, ChallengeReminderReceiver::class.java).apply {
            putExtra(EXTRA_LOGIN, login)
            putExtra(EXTRA_CHALLENGE_KEY, key)
        }
        // Extras do not count when PendingIntents are matched, so the request code alone tells
        // alarms apart. FLAG_NO_CREATE returns null when no match exists, and FLAG_UPDATE_CURRENT
        // replaces the extras.
        return PendingIntent.getBroadcast(context, REQUEST_BASE + requestCode, intent, flag or PendingIntent.FLAG_IMMUTABLE)
    }
}
