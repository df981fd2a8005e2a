/*
 * Checks every kind of reminder from start to end under Robolectric: a scheduler sets an alarm,
 * the receiver for that alarm posts a notification, and tapping the notification runs it through
 * NotificationRouterActivity to the screen it opens. Each test first signs in a guest through
 * signedIn, which makes that login the active notification login. The schedulers read that login
 * and its plan when they choose which alarms to set. deliver reproduces the goAsync handshake so
 * receivers can finish their background work before assertions run. waitFor drives the main looper
 * while screens hop to the IO dispatcher and back. After each test, forgetAppState clears the
 * shared app state.
 */
package ru.pritabex.apprageledger.notification

import ru.pritabex.apprageledger.forgetAppState
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowBroadcastPendingResult
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import ru.pritabex.apprageledger.ChallengeDetailActivity
import ru.pritabex.apprageledger.NotificationRouterActivity
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.WarrantiesActivity
import ru.pritabex.apprageledger.challenge.Challenges
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.manager.ChallengeReminderScheduler
import ru.pritabex.apprageledger.manager.ReminderScheduler
import ru.pritabex.apprageledger.manager.SessionManager
import ru.pritabex.apprageledger.manager.TrackedSubscriptionScheduler
import ru.pritabex.apprageledger.manager.WarrantyReminderScheduler
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.ChallengeParticipation
import ru.pritabex.apprageledger.model.entity.Credit
import ru.pritabex.apprageledger.model.entity.TrackedSubscription
import ru.pritabex.apprageledger.model.entity.Warranty
import ru.pritabex.apprageledger.receiver.ChallengeReminderReceiver
import ru.pritabex.apprageledger.receiver.CreditReminderReceiver
import ru.pritabex.apprageledger.receiver.DailyReminderReceiver
import ru.pritabex.apprageledger.receiver.TrackedSubscriptionReminderReceiver
import ru.pritabex.apprageledger.receiver.WarrantyReminderReceiver
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.CredentialStore
import stubs.keystore.AndroidKeyStoreProvider
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NotificationJobsTest {
    /**
     * The same Application instance backs the repository, the system services and every intent
     * built here.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val repo = AppRepository(context)
    /**
     * This is a getter, so it looks the AlarmManager shadow up again on each access. Assertions
     * made after a reschedule therefore read the alarms as they stand at that moment.
     */
    private val alarms get() = shadowOf(context.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java))
    /**
     * Captured once, when the test instance is created. The expected trigger dates below are all
     * computed from this one day.
     */
    private val today = LocalDate.now()

    /**
     * Installs the keystore stub before anything touches CredentialStore; signedIn saves
     * credentials through it.
     */
    @Before
    fun keystore() = AndroidKeyStoreProvider.install()

    @After
    fun closeDatabase() {
        // Clears the database and stored state so the accounts and alarms from one test do not
        // reach the next.
        forgetAppState(context)
    }

    /** A guest account signed in on this device, the active login for notifications; PLUS set by the test. */
    private fun signedIn(login: String, plan: SubscriptionType = SubscriptionType.FREE) = runBlocking {
        repo.createLocalUserWithData(login, login, login, true)
        // Every new guest starts on FREE, so only a non-FREE plan needs an extra write.
        if (plan != SubscriptionType.FREE) repo.updateUserSubscription(login, plan)
        CredentialStore.saveLocal(context, login)
        // Opens a session before setting the active login; the router test below shows that an
        // expired session sends taps to the login screen.
        SessionManager.onAuthenticated(context)
        repo.setActiveNotificationLogin(login)
    }

    /**
     * Converts a local wall-clock time to epoch millis in the device zone, the form in which
     * AlarmManager stores trigger times.
     */
    private fun millis(at: LocalDateTime) = at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()

    /**
     * Reads back the Intent wrapped in the alarm's PendingIntent, so its extras and target
     * component can be checked.
     */
    private fun alarmIntent(alarm: ShadowAlarmManager.ScheduledAlarm): Intent = shadowOf(alarm.operation).savedIntent

    /** Delivers [intent] as the system would, and waits until the receiver's goAsync work has finished. */
    private fun deliver(receiver: BroadcastReceiver, intent: Intent) {
        // Builds a PendingResult with result code 0, no data, no extras and not ordered, the shape
        // the system passes to an unordered broadcast.
        val result = ReflectionHelpers.callStaticMethod<BroadcastReceiver.PendingResult>(
            ShadowBroadcastPendingResult::class.java, "create",
            ClassParameter.from(Int::class.javaPrimitiveType, 0), ClassParameter.from(String::class.java, null),
            ClassParameter.from(Bundle::class.java, null), ClassParameter.from(Boolean::class.javaPrimitiveType, false)
        )
        // Injects the result so that goAsync inside onReceive returns it instead of null.
        ReflectionHelpers.callInstanceMethod<Unit>(
            receiver, "setPendingResult", ClassParameter.from(BroadcastReceiver.PendingResult::class.java, result)
        )
        receiver.onReceive(context, intent)
        // The future completes only when the receiver calls finish on the pending result. If that
        // does not happen within 10 seconds, get throws a TimeoutException and the test fails.
        Shadow.extract<ShadowBroadcastPendingResult>(result).future.get(10, TimeUnit.SECONDS)
    }

    /** Taps [notification]: runs the router on its intent and returns the screen it starts. */
    private fun tap(notification: Notification): Intent {
        // Starts the router with the exact intent stored in the notification's contentIntent, as a
        // real tap would.
        Robolectric.buildActivity(NotificationRouterActivity::class.java, shadowOf(notification.contentIntent).savedIntent).create()
        var started: Intent? = null
        // nextStartedActivity takes the intent off Robolectric's queue, so it is captured here the
        // first time it is non-null.
        waitFor("the router to start a screen") { shadowOf(context).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    /** Runs the main looper until [done] holds: screens hop to Dispatchers.IO and back. */
    private fun waitFor(what: String, done: () -> Boolean) {
        // 30 seconds of real time. Each pass idles the main looper once and then checks the
        // condition again.
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
        }
        // Reached only when the deadline passes without the condition ever becoming true.
        throw AssertionError("timed out waiting for $what")
    }

    private fun text(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /**
     * For a component in the app's own package, shortClassName has a leading dot, which is
     * stripped. So ".CalendarActivity" becomes "CalendarActivity".
     */
    private fun screen(intent: Intent) = intent.component!!.shortClassName.removePrefix(".")

    @Test
    fun dailyRemindersFireAtTheirTimesForFreeAndOpenTheCalendarAndTheMasterSwitchStopsThem() {
        signedIn("anna")
        // Reschedules only after the two default reminder times have been read. The test then
        // expects exactly the 12 and 21 o'clock slots.
        val reminders = runBlocking { repo.getReminders("anna").also { ReminderScheduler.reschedule(context) } }
        assertEquals(listOf(12, 21), reminders.map { it.hour }.sorted())
        val now = LocalDateTime.now()
        // Each time is taken today if it is still ahead, otherwise tomorrow. At 15:00, for
        // example, this gives tomorrow at 12:00 and today at 21:00.
        val expected = listOf(12, 21).map { h -> today.atTime(h, 0).let { if (it.isAfter(now)) it else it.plusDays(1) } }
        // Leaves out the cashback alarm, which ReminderScheduler marks with EXTRA_CASHBACK, so
        // only the daily reminders are compared.
        val daily = alarms.scheduledAlarms.filter { !alarmIntent(it).getBooleanExtra(ReminderScheduler.EXTRA_CASHBACK, false) }
        assertEquals(expected.map(::millis).toSet(), daily.map { it.triggerAtTime }.toSet())

        // Delivers the first daily alarm; which of the two comes first does not matter, since both
        // must post a phrase from the same set.
        deliver(DailyReminderReceiver(), alarmIntent(daily.first()))
        val posted = notifications.allNotifications.single()
        assertTrue(text(posted) in NotificationHelper.phrases)
        assertEquals("CalendarActivity", screen(tap(posted)))

        // Switching a time off is PLUS (refused on FREE); then it loses its alarm. The master switch off leaves none.
        runBlocking {
            // On FREE the repository returns false and keeps the reminder switched on.
            assertEquals(false, repo.setReminderEnabled(reminders.first().id, false))
            repo.updateUserSubscription("anna", SubscriptionType.PLUS)
            // After the upgrade the same call goes through, so the next reschedule drops that
            // reminder's alarm.
            repo.setReminderEnabled(reminders.first().id, false)
            ReminderScheduler.reschedule(context)
        }
        // Only one of the two reminder-id alarms remains.
        assertEquals(1, alarms.scheduledAlarms.count { alarmIntent(it).hasExtra(ReminderScheduler.EXTRA_REMINDER_ID) })
        runBlocking {
            repo.setNotificationsEnabled("anna", false)
            ReminderScheduler.reschedule(context)
        }
        // Zero alarms of any kind: the cashback alarm goes with the master switch as well.
        assertEquals(0, alarms.scheduledAlarms.size)
    }

    @Test
    fun cashbackReminderSetOnPlusFiresOnItsDayOfTheMonth() = runBlocking {
        signedIn("plus", SubscriptionType.PLUS)
        // Day 31 asks for the last day of the month. The expected time below clamps it to month
        // end, so in a 30-day month it lands on the 30th.
        repo.setCashbackReminderTime("plus", 31, 9, 30)
        ReminderScheduler.reschedule(context)
        val cashback = alarms.scheduledAlarms.single { alarmIntent(it).getBooleanExtra(ReminderScheduler.EXTRA_CASHBACK, false) }
        val month = java.time.YearMonth.now()
        var at = month.atEndOfMonth().atTime(9, 30)
        // If the end of this month at 09:30 has already passed, the alarm moves to the end of next
        // month.
        if (!at.isAfter(LocalDateTime.now())) at = month.plusMonths(1).atEndOfMonth().atTime(9, 30)
        assertEquals(millis(at), cashback.triggerAtTime)

        deliver(DailyReminderReceiver(), alarmIntent(cashback))
        // 8000 is the id the cashback notification is posted under; the router test below reuses
        // the same id.
        assertEquals("Пора обновить категории кэшбэка", text(notifications.getNotification(8000)))
    }

    @Test
    fun creditPaymentReminderFiresDaysBeforeThePaymentAndOpensTheCalendar() {
        signedIn("anna")
        // With the payment due in 10 days and notifyDaysBefore = 3, the alarm should fall 7 days
        // from today at 09:00.
        val due = today.plusDays(10)
        val credit = Credit(
            userLogin = "anna", title = "Ипотека", principal = 120_000.0, rate = 12.0, termMonths = 12,
            monthlyPayment = 10_661.85, issueDate = due.minusMonths(1), firstPaymentDate = due, paymentDay = due.dayOfMonth,
            notifyEnabled = true, notifyDaysBefore = 3, notifyHour = 9
        )
        runBlocking {
            AppDatabase.getDatabase(context).creditDao().insert(credit)
            ReminderScheduler.reschedule(context)
        }
        // Selects the credit alarm by its target receiver class. The guest's daily reminder alarms
        // are scheduled as well.
        val alarm = alarms.scheduledAlarms.single { it.operation!!.intentComponentName()?.className == CreditReminderReceiver::class.java.name }
        assertEquals(millis(due.minusDays(3).atTime(9, 0)), alarm.triggerAtTime)

        deliver(CreditReminderReceiver(), alarmIntent(alarm))
        // The id comes from the credit title: hashCode % 900 + 14000. Because hashCode can be
        // negative, the id can fall anywhere from 13101 to 14899.
        val posted = notifications.getNotification("Ипотека".hashCode() % 900 + 14000)
        assertTrue(text(posted), text(posted).startsWith("Ипотека: платёж "))
        assertEquals("CalendarActivity", screen(tap(posted)))

        // A manual logout clears it; signing back in sets it again.
        runBlocking { repo.setActiveNotificationLogin(null); ReminderScheduler.reschedule(context) }
        // Once the active notification login is cleared, a reschedule sets no credit alarm.
        assertTrue(alarms.scheduledAlarms.none { it.operation!!.intentComponentName()?.className == CreditReminderReceiver::class.java.name })
        // Makes "anna" active again, so the clearing checked next is caused only by the account
        // switch.
        runBlocking { repo.setActiveNotificationLogin("anna"); ReminderScheduler.reschedule(context) }

        // Another account signing in clears the first one's credit alarm.
        signedIn("boris")
        // signedIn has made "boris" the active login. The reschedule should drop alarms for anna's
        // credit.
        runBlocking { ReminderScheduler.reschedule(context) }
        assertTrue(alarms.scheduledAlarms.none { it.operation!!.intentComponentName()?.className == CreditReminderReceiver::class.java.name })
    }

    /**
     * Reads the target component of a PendingIntent through the intent Robolectric saved for it.
     */
    private fun android.app.PendingIntent.intentComponentName() = shadowOf(this).savedIntent.component

    @Test
    fun trackedSubscriptionReminderFiresBeforeTheChargeAndOpensTheSubscriptions() = runBlocking {
        signedIn("anna", SubscriptionType.PLUS)
        val next = today.plusDays(10)
        // Only nextPaymentDate is set, 10 days ahead. With no lead time given, the alarm is
        // expected 3 days before the charge at 10:00.
        repo.saveTrackedSubscription(TrackedSubscription(userLogin = "anna", title = "Музыка", price = 299.0, startDate = today, nextPaymentDate = next))
        // Only the tracked subscription scheduler runs, so the alarm list holds just its one
        // alarm.
        TrackedSubscriptionScheduler.reschedule(context)
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(millis(next.minusDays(3).atTime(10, 0)), alarm.triggerAtTime)

        deliver(TrackedSubscriptionReminderReceiver(), alarmIntent(alarm))
        val posted = notifications.allNotifications.single()
        assertTrue(text(posted), text(posted).startsWith("«Музыка» спишется"))
        assertEquals("SubscriptionsActivity", screen(tap(posted)))
    }

    @Test
    fun warrantyReminderFiresBeforeItsEndAndOpensTheWarranties() = runBlocking {
        signedIn("anna", SubscriptionType.PLUS)
        val end = today.plusDays(30)
        repo.saveWarranty(Warranty(userLogin = "anna", title = "Чайник", startDate = today, endDate = end))
        // Only the warranty scheduler runs. The warranty ends in 30 days, so the expected alarm is
        // 7 days before that, at 10:00.
        WarrantyReminderScheduler.reschedule(context)
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(millis(end.minusDays(7).atTime(10, 0)), alarm.triggerAtTime)

        deliver(WarrantyReminderReceiver(), alarmIntent(alarm))
        val posted = notifications.allNotifications.single()
        assertTrue(text(posted), text(posted).startsWith("Гарантия на «Чайник» заканчивается"))
        assertEquals("WarrantiesActivity", screen(tap(posted)))
    }

    @Test
    fun editingAWarrantyKeepsItsOwnReminderSwitchAndLead() {
        signedIn("anna", SubscriptionType.PLUS)
        // The switch (off) and the lead (3 days) both differ from the defaults used in the test
        // above. That way the test can tell whether editing reset them.
        runBlocking { repo.saveWarranty(Warranty(userLogin = "anna", title = "Чайник", startDate = today, endDate = today.plusDays(30), notifyEnabled = false, notifyDaysBefore = 3)) }
        // The screen expects the user as a UserDto extra keyed by the class's simple name.
        val user = runBlocking { repo.getUserByLogin("anna")!!.toDto() }
        val screen = Robolectric.buildActivity(
            WarrantiesActivity::class.java, Intent(context, WarrantiesActivity::class.java).putExtra(UserDto::class.simpleName, user)
        ).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.warranties_list)
        // The list fills asynchronously; a row at position 0 shows the saved warranty has been
        // bound.
        waitFor("the list") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Lets the click handler run so the edit dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val editor = ShadowDialog.getLatestDialog() as AlertDialog
        editor.findViewById<TextView>(R.id.warranty_title_input)!!.text = "Электрочайник"
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog closes only after the save has finished, so the database read below sees the
        // edit.
        waitFor("the save") { !editor.isShowing }
        val saved = runBlocking { repo.getWarranties("anna") }.single()
        // Only the title was changed; the reminder switch and the lead must come back as stored.
        assertEquals(Triple("Электрочайник", false, 3), Triple(saved.title, saved.notifyEnabled, saved.notifyDaysBefore))
    }

    @Test
    fun challengeReminderOpensAPrefilledTransferAndStopsOnceTheDayIsToppedUp() {
        signedIn("anna")
        // A new guest has exactly one active account, and transfers should come from it.
        val main = runBlocking { repo.getActiveAccountsByLogin("anna").single().uuid }
        val saving = runBlocking {
            val account = repo.createChallengeAccount("anna", "Копилка", Challenges.PENNY).getOrThrow()
            repo.saveChallengeParticipation(ChallengeParticipation(userLogin = "anna", challengeKey = Challenges.PENNY, accountUuid = account.uuid))
            // Reschedules after the participation is saved, so the saving account and the PENNY
            // challenge are known to the scheduler.
            ChallengeReminderScheduler.reschedule(context)
            account.uuid
        }
        // Keeps only the alarms from tomorrow onward, so that times which are already in the past
        // today cannot skew the hour count.
        val tomorrow = alarms.scheduledAlarms.filter { it.triggerAtTime >= millis(today.plusDays(1).atStartOfDay()) }
        val times = tomorrow.map { LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(it.triggerAtTime), ZoneId.systemDefault()).toLocalTime() }
        // Five distinct hours, all between 10 and 21 and all on the same minute.
        assertEquals(5, times.map { it.hour }.toSet().size)
        assertTrue(times.all { it.hour in 10..21 && it.minute == times.first().minute })

        deliver(ChallengeReminderReceiver(), alarmIntent(tomorrow.first()))
        val posted = notifications.allNotifications.single()
        assertEquals("Копейка рубль бережёт", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        val transfer = tap(posted)
        assertEquals("TransferActivity", screen(transfer))
        // The notification should open a transfer prefilled from the main account to the saving
        // account.
        assertEquals(main, transfer.getStringExtra("extra_from_account_id"))
        assertEquals(saving, transfer.getStringExtra("extra_to_account_id"))

        // Clears the first notification so that the count after the second delivery starts from
        // zero.
        context.getSystemService(NotificationManager::class.java).cancelAll()
        runBlocking {
            // A top-up of 50 units into the saving account, dated today.
            repo.insertCashFlow(CashFlow(uuid = "top-up", date = today, description = "", category = "", units = 50,
                isComplete = true, accountId = saving, isDelete = false, lastDate = LocalDateTime.now()))
        }
        deliver(ChallengeReminderReceiver(), alarmIntent(tomorrow.first()))
        // With the day already topped up, the receiver posts nothing.
        assertEquals(0, notifications.allNotifications.size)
        // The top-up counts as one day of the streak.
        assertEquals(1, runBlocking { repo.getChallengeParticipation("anna", Challenges.PENNY)!!.streakDays })
    }

    @Test
    fun challengeIsJoinedAndLeftOnItsScreen() {
        signedIn("anna")
        val user = runBlocking { repo.getUserByLogin("anna")!!.toDto() }
        val screen = Robolectric.buildActivity(
            ChallengeDetailActivity::class.java,
            Intent(context, ChallengeDetailActivity::class.java)
                .putExtra(UserDto::class.simpleName, user).putExtra(ChallengeDetailActivity.EXTRA_CHALLENGE_KEY, Challenges.PENNY)
        ).setup().get()
        val status = screen.findViewById<TextView>(R.id.challenge_detail_status)
        // The status text is filled in after an asynchronous load. "Не участвуете" is what it
        // shows when there is no participation yet.
        waitFor("the screen to load") { status.text == "Не участвуете" }

        screen.findViewById<View>(R.id.challenge_join).performClick()
        waitFor("the join") { status.text == "Вы участвуете" }
        val joined = runBlocking { repo.getChallengeParticipation("anna", Challenges.PENNY)!! }
        // Joining creates a saving account of its own. It must be among anna's active accounts.
        assertTrue(runBlocking { repo.getActiveAccountsByLogin("anna") }.any { it.uuid == joined.accountUuid })

        // While anna is taking part, the same button leaves the challenge; it asks first, and the
        // positive button confirms.
        screen.findViewById<View>(R.id.challenge_join).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the leave") { status.text == "Не участвуете" }
        // Leaving deletes the participation record.
        assertEquals(null, runBlocking { repo.getChallengeParticipation("anna", Challenges.PENNY) })
    }

    @Test
    fun routerSendsAnotherLoginOrAnExpiredSessionToTheLoginScreen() {
        signedIn("anna")
        // Signing in "boris" second makes him the active notification login.
        signedIn("boris")
        NotificationHelper.showCashbackNotification(context, "anna")
        // The notification was built for "anna", who is not the active login, so the tap goes to
        // the login screen.
        assertEquals("LoginActivity", screen(tap(notifications.getNotification(8000))))

        NotificationHelper.showCashbackNotification(context, "boris")
        // Posting under the same id 8000 replaces anna's notification, and this time its login
        // matches the active one.
        assertEquals("CalendarActivity", screen(tap(notifications.getNotification(8000))))
        SessionManager.lockNow(context)
        // The notification is the same, but the session is now locked, so the tap goes to the
        // login screen again.
        assertEquals("LoginActivity", screen(tap(notifications.getNotification(8000))))
    }
}
