/*
 * Before each test, a user is created locally, registered on BackendServer as FREE and logged in.
 * The tests then sync the ways the app does: from the profile dialog in CalendarActivity's drawer
 * header, from the calendar's plan check on opening, through runImportBackup, through
 * SyncWorker.doWork and through SyncService directly. plus makes the server grant PLUS and applies
 * that entitlement locally. localChange inserts one unsynced cash flow, and onServer looks for its
 * uuid in the server's full data. FREE users are refused or left alone, pending restores and
 * imports are previewed before being applied, and newer remote edits and deletions win the merge.
 */
package ru.pritabex.apprageledger.sync

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import androidx.work.workDataOf
import com.google.android.material.navigation.NavigationView
import java.io.ByteArrayInputStream
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pritabex.apprageledger.CalendarActivity
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.SubscriptionActivity
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.Reminder
import ru.pritabex.apprageledger.model.dto.sync.SyncRequestDto
import ru.pritabex.apprageledger.service.SyncService
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.runImportBackup
import ru.pritabex.apprageledger.service.PasswordService
import ru.pritabex.apprageledger.service.SyncWorker
import ru.pritabex.apprageledger.service.api.BackApiService
import ru.pritabex.apprageledger.start.StartScreens
import stubs.backend.BackendServer

/** Manual sync and the merge rules, pending restore, PLUS import, the background worker: a registered user against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ServerSyncTest : StartScreens() {

    private val login = "p" + UUID.randomUUID().toString().take(8)
    private val repo by lazy { AppRepository(app) }

    /** Registered here and on the stand-in (FREE there), logged in. */
    @Before
    fun registered() {
        val (hash, salt) = PasswordService.Hasher.hashPassword("Secret-12")
        // The freshly created local user goes straight to registerOnServer, so the server holds
        // the same user the device does.
        runBlocking { repo.registerOnServer(repo.createLocalUserWithData(login, hash, salt, false)) }
        // Logs in with the hash, as the app's own calls do, so later BackApiService calls run in
        // this user's session.
        BackApiService(app).login(login, hash)
    }

    /** The stand-in makes the user PLUS and the app takes the plan from it, as its plan check does. */
    private fun plus() {
        BackendServer.shared.makePlusForTest(login)
        // getOrThrow fails the test if the entitlement request fails. Applying it writes PLUS into
        // the local user row.
        runBlocking { repo.applyEntitlement(login, repo.getEntitlement().getOrThrow()) }
    }

    /** A cash flow entered on this device after the last sync. */
    private fun localChange(): CashFlow {
        // single() requires exactly one active account for the user and throws otherwise.
        val account = runBlocking { repo.getActiveAccountsByLogin(login).single() }
        // A new random uuid on each call, with lastDate set to now, so the flow postdates the last
        // sync. units is -250 for an expense.
        val flow = CashFlow("cf-" + UUID.randomUUID(), date = LocalDate.now(), description = "Такси", category = "Еда",
            units = -250, isComplete = true, accountId = account.uuid, isDelete = false, lastDate = LocalDateTime.now())
        runBlocking { AppDatabase.getDatabase(app).cashFlowDao().insertAll(listOf(flow)) }
        return flow
    }

    /**
     * Fetches the server's whole data set on each call and matches by uuid only.
     */
    private fun onServer(flow: CashFlow) = BackApiService(app).getAllData().cashFlows.any { it.uuid == flow.uuid }

    private fun openCalendar(): CalendarActivity {
        // The user is reloaded from the database each time, so the DTO carries the current
        // subscription and restorePending flag.
        val user = runBlocking { repo.getUserByLogin(login) }!!.toDto()
        val intent = Intent(app, CalendarActivity::class.java).putExtra(UserDto::class.simpleName, user)
        return Robolectric.buildActivity(CalendarActivity::class.java, intent).setup().get()
    }

    /** The drawer header's profile dialog, its sync button. */
    private fun syncFromProfile(calendar: CalendarActivity) {
        // The first header view opens the profile dialog, whose sync button is then pressed.
        calendar.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).performClick()
        dialogWith(app.getString(R.string.profile_title)).findViewById<View>(R.id.profile_sync_button).performClick()
    }

    @Test
    fun profileSyncIsRefusedForFreeAndSendsAPlusUsersChange() {
        // The user is still FREE here, so sync is refused with the PLUS-required message.
        syncFromProfile(openCalendar())
        toast(app.getString(R.string.sync_plus_required))

        plus()
        val flow = localChange()
        // A new calendar is opened from the reloaded user, which now carries PLUS.
        syncFromProfile(openCalendar())
        // takeIf turns false into null, so waitFor keeps polling until the flow reaches the
        // server.
        waitFor { onServer(flow).takeIf { it } }
    }

    @Test
    fun pendingRestoreSendsFreeToThePlansAndIsPreviewedAppliedAndPulledForPlus() {
        val flow = localChange()
        runBlocking { repo.setRestorePending(login, true) }
        // The saved JSON is an export taken after localChange, so it contains the flow that later
        // has to reach the server.
        repo.savePendingRestore(login, runBlocking { repo.exportBackup(login) })
        val free = openCalendar()
        syncFromProfile(free)
        // For a FREE user, the pending-restore dialog's action leads to the plans screen, which
        // the next line waits for.
        click(dialogWith(app.getString(R.string.backup_pending_local)), app.getString(R.string.sync_blocked_action))
        waitFor { shadowOf(free).nextStartedActivity?.takeIf { it.component?.className == SubscriptionActivity::class.java.name } }

        BackendServer.shared.makePlusForTest(login)
        // The calendar's plan check finds PLUS and syncs, which offers the pending restore.
        openCalendar()
        // Two confirmations are needed: one in the pending-restore offer and one in the preview
        // that follows it.
        click(dialogWith(app.getString(R.string.backup_pending_paid)), app.getString(R.string.backup_apply))
        click(dialogWith(app.getString(R.string.backup_preview_title)), app.getString(R.string.backup_apply))
        toast(app.getString(R.string.backup_merge_success))
        assertTrue(onServer(flow))
        // A successful apply clears both the flag and the stored JSON.
        assertFalse(runBlocking { repo.getUserByLogin(login) }!!.restorePending)
        assertEquals(null, repo.pendingRestore(login))
    }

    @Test
    fun plusImportIsPreviewedAppliedOnTheServerAndPulledBack() {
        plus()
        val flow = localChange()
        val document = Uri.parse("content://documents/plus.json")
        // The export is taken while the flow exists, and the local flows are deleted next, so only
        // the import can bring it back.
        shadowOf(app.contentResolver).registerInputStream(document, ByteArrayInputStream(runBlocking { repo.exportBackup(login) }.toByteArray()))
        val flows = AppDatabase.getDatabase(app).cashFlowDao()
        runBlocking { flows.deleteForUser(login) }
        val calendar = openCalendar()

        runBlocking { calendar.runImportBackup(ProgressBar(calendar), document) }
        click(dialogWith(app.getString(R.string.backup_preview_title)), app.getString(R.string.backup_apply))
        toast(app.getString(R.string.backup_merge_success))
        assertTrue(onServer(flow))
        // The flow pulled back from the server equals the original entity in every field.
        assertEquals(flow, runBlocking { flows.getByUuid(flow.uuid) })
    }

    /** SyncWorker run as WorkManager would run it once its network constraint is met. */
    private fun backgroundSync() = runBlocking {
        // Builds WorkerParameters by hand, with the login as input data and executors that run on
        // the calling thread, then calls doWork inside runBlocking and returns its Result.
        SyncWorker(app, WorkerParameters(UUID.randomUUID(), workDataOf(SyncWorker.KEY_LOGIN to login), emptyList(),
            WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, Dispatchers.IO, WorkManagerTaskExecutor(Runnable::run),
            object : WorkerFactory() {
                override fun createWorker(appContext: android.content.Context, workerClassName: String, workerParameters: WorkerParameters) = null
            },
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })).doWork()
    }

    @Test
    fun backgroundWorkerLeavesFreeAloneSyncsPlusRetriesOfflineAndGivesUpOnAGoneAccount() {
        val flow = localChange()
        // A FREE user's work ends in success without sending anything.
        assertEquals(ListenableWorker.Result.success(), backgroundSync())
        assertFalse(onServer(flow))

        plus()
        // After plus, the same worker sends the flow.
        assertEquals(ListenableWorker.Result.success(), backgroundSync())
        assertTrue(onServer(flow))

        // With the server out of reach the work is tried again later; an account the server no longer has is not.
        System.setProperty("apprageledger.server", "http://127.0.0.1:9")
        // With the server unreachable, the result is retry rather than failure.
        assertEquals(ListenableWorker.Result.retry(), backgroundSync())
        BackendServer.shared // the app back on the stand-in, which then drops the account
        // Deletes the logged-in user's account on the server. The worker's next run then ends in
        // failure.
        BackApiService(app).deleteAccount()
        assertEquals(ListenableWorker.Result.failure(), backgroundSync())
    }

    @Test
    fun anotherDevicesNewerEditAndDeletionComeBackAndADeletedReminderStaysDeleted() {
        plus()
        val db = AppDatabase.getDatabase(app)
        val edited = localChange()
        val deleted = localChange()
        // insertReminder returns the row id that deleteReminder takes below.
        val reminder = Reminder(uuid = "r-$login", userLogin = login, hour = 7, minute = 31)
        val reminderId = runBlocking { db.notificationDao().insertReminder(reminder) }
        // getOrThrow turns a failed sync into a test failure.
        fun sync() = runBlocking { SyncService(app).synchronizeData(repo.getUserByLogin(login)!!.toDto()) }.getOrThrow()
        // The first sync puts both flows and the reminder on the server.
        sync()

        // This device edits the entry and deletes the reminder; another device edits the same entry a minute
        // later and deletes the other entry.
        runBlocking {
            db.cashFlowDao().insertAll(listOf(edited.copy(description = "Здесь", lastDate = LocalDateTime.now())))
            // The deletion is stamped with the current time.
            db.notificationDao().deleteReminder(reminderId, LocalDateTime.now())
        }
        // One minute ahead, so the server's copies are newer than this device's edit.
        val later = LocalDateTime.now().plusMinutes(1)
        // Pushed as if from another device: the edited flow with a new description and the other
        // flow marked deleted, both stamped later.
        BackApiService(app).syncData(SyncRequestDto(login, later, emptyList(),
            listOf(edited.copy(description = "Там", lastDate = later), deleted.copy(isDelete = true, lastDate = later)), emptyList()))
        sync()

        // The server's newer description replaces this device's edit.
        assertEquals("Там", runBlocking { db.cashFlowDao().getByUuid(edited.uuid) }!!.description)
        assertTrue(runBlocking { db.cashFlowDao().getByUuid(deleted.uuid) }!!.isDelete)
        // The reminder deleted here stays gone both locally and on the server after the merge.
        assertFalse(runBlocking { db.notificationDao().getReminders(login) }.any { it.uuid == reminder.uuid })
        assertFalse(BackApiService(app).getAllData().reminders.any { it.uuid == reminder.uuid })
    }
}
