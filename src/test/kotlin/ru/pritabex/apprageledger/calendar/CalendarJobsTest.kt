/*
 * Robolectric tests of the calendar activity's jobs outside the entry list: the account dialog,
 * the what-if scenario, the drawer's profile, exit and «Годы». Each test opens the activity
 * through open, which seeds a user in the database, optionally upgraded to PLUS, before the
 * activity is built. Dialogs are tracked through ShadowDialog, toasts through ShadowToast, and
 * account rows are dragged and swiped by calling their ItemTouchHelper callback directly. Many
 * checks compare the latest dialog before and after an action, which proves that a refused action
 * opened nothing. The keystore stub is installed before each test, and forgetAppState clears the
 * database and factory singletons after it.
 */
package ru.pritabex.apprageledger.calendar

import android.content.Intent
import android.os.Looper
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.pritabex.apprageledger.CalendarActivity
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.SplashActivity
import ru.pritabex.apprageledger.adapter.AccountAdapter
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.forgetAppState
import ru.pritabex.apprageledger.idleUntil
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.ChallengeParticipation
import ru.pritabex.apprageledger.repository.AppRepository
import stubs.keystore.AndroidKeyStoreProvider
import java.time.LocalDate
import java.time.LocalDateTime

/** The calendar screen's own jobs: accounts, the what-if scenario, profile, exit, «Годы». */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CalendarJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repo = AppRepository(app)
    /**
     * A getter, so each read asks getDatabase again; within a test it returns the same instance.
     */
    private val db get() = AppDatabase.getDatabase(app)

    @Before
    fun setUp() {
        // Installs the stubbed AndroidKeyStore provider before any activity is built.
        AndroidKeyStoreProvider.install()
    }

    @After
    fun closeDatabase() {
        forgetAppState(app)
    }

    /**
     * Waits without moving the looper clock until the latest toast carries [text]; idleUntil fails
     * with "timed out" if it never does.
     */
    private fun toast(text: String) {
        idleUntil { ShadowToast.getTextOfLatestToast() == text }
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }

    /** A guest as the start screen makes one; [plus] is set by test code only. */
    private fun open(login: String = "guest", plus: Boolean = false, simpleReg: Boolean = true): CalendarActivity {
        val guest = runBlocking {
            repo.createLocalUserWithData(login, "guest", "guest", simpleReg)
            if (plus) repo.updateUserSubscription(login, SubscriptionType.PLUS)
            repo.getUserByLogin(login)!!.toDto()
        }
        val intent = Intent(app, CalendarActivity::class.java).putExtra(UserDto::class.simpleName, guest)
        return Robolectric.buildActivity(CalendarActivity::class.java, intent).setup().get()
    }

    /**
     * Tapping the account name opens the dialog fragment tagged "accountSelection"; idle() commits
     * it before the lookup.
     */
    private fun accountsDialog(activity: CalendarActivity): RecyclerView {
        activity.findViewById<TextView>(R.id.name_acc).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = activity.supportFragmentManager.findFragmentByTag("accountSelection") as DialogFragment
        return fragment.requireDialog().findViewById(R.id.recyclerView)
    }

    /**
     * Same reflective read of the private callback as in the entries test, because ItemTouchHelper
     * has no getter for it.
     */
    private fun touchCallback(list: RecyclerView): ItemTouchHelper.Callback {
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        return ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
    }

    /**
     * Waits until [position] is bound, so callers never get a missing holder.
     */
    private fun holder(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
        idleUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Runs [action] and returns the dialog it opens. */
    private fun opened(action: () -> Unit): AlertDialog {
        val before = ShadowDialog.getLatestDialog()
        action()
        idleUntil { ShadowDialog.getLatestDialog() !== before }
        return latestDialog()
    }

    /**
     * The wait until the dialog is gone makes the caller see the save already applied.
     */
    private fun saveName(dialog: AlertDialog, name: String) {
        shadowOf(Looper.getMainLooper()).idle() // its save listener is set once it has shown
        dialog.findViewById<EditText>(R.id.account_name_input)!!.setText(name)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { !dialog.isShowing }
    }

    /**
     * Labels come back in the repository's order, which is the stored order that the drag test
     * checks.
     */
    private fun labels() = runBlocking { repo.getActiveAccountsByLogin("guest") }.map { it.label }

    @Test
    fun pickingAnotherAccountReloadsTheDayForItAndKeepsItInTheProfile() {
        val activity = open()
        // The second account and its -200 entry are written after the activity has opened; the
        // entry goes in through the DAO, bypassing the repository.
        val card = runBlocking { repo.createAccount("guest", "Карта").getOrThrow() }
        runBlocking {
            db.cashFlowDao().insert(CashFlow("cf-card", date = LocalDate.now(), description = "Кофе", category = "Еда",
                units = -200, isComplete = true, accountId = card.uuid, isDelete = false, lastDate = LocalDateTime.now()))
        }
        val list = accountsDialog(activity)
        idleUntil { list.adapter!!.itemCount == 2 }
        // Position 1 is the new account, after the guest's one starting account.
        holder(list, 1).itemView.performClick()

        val entries = activity.findViewById<RecyclerView>(R.id.list_items)
        idleUntil { entries.adapter!!.itemCount == 1 && entries.childCount == 1 }
        assertEquals("Кофе", entries.getChildAt(0).findViewById<TextView>(R.id.desc).text.toString())
        assertEquals("Карта", activity.findViewById<TextView>(R.id.name_acc).text.toString())
        // The pick is also written to the profile as lastAccGuid.
        assertEquals(card.uuid, runBlocking { repo.getProfileByLogin("guest") }!!.lastAccGuid)
    }

    @Test
    fun accountsAreAddedUpToTheFreeLimitRenamedAndDeletedDownToOne() {
        val activity = open()
        val list = accountsDialog(activity)
        idleUntil { list.adapter!!.itemCount == 1 }
        val add = list.rootView.findViewById<TextView>(R.id.account_add)

        // Two adds raise the count from one to three; the third add is refused with a toast, and
        // no new dialog opens, so the free limit here is three accounts.
        saveName(opened { add.performClick() }, "Карта")
        saveName(opened { add.performClick() }, "Вклад")
        idleUntil { list.adapter!!.itemCount == 3 }
        val shown = ShadowDialog.getLatestDialog()
        add.performClick()
        toast("Доступно с подпиской")
        assertTrue(ShadowDialog.getLatestDialog() === shown)
        assertEquals(3, labels().size)

        // A press released without moving is the rename gesture.
        val callback = touchCallback(list)
        saveName(opened {
            // Selecting for a drag and clearing with no onMove in between is the released press
            // that opens the rename dialog.
            callback.onSelectedChanged(holder(list, 1), ItemTouchHelper.ACTION_STATE_DRAG)
            callback.clearView(list, holder(list, 1))
        }, "Наличные")
        idleUntil { list.adapter!!.itemCount == 3 && "Наличные" in labels() }
        // The main account stays first, and the renamed «Карта» keeps its place ahead of «Вклад».
        assertEquals(listOf("Наличные", "Вклад"), labels().drop(1))

        // Deletes the last row each time, confirming in the dialog: three accounts drop to two,
        // then to one.
        for (left in listOf(2, 1)) {
            opened { callback.onSwiped(holder(list, left), ItemTouchHelper.LEFT) }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idleUntil { list.adapter!!.itemCount == left }
        }
        // The last account is refused even after the confirm button is pressed, and the list still
        // shows one row.
        opened { callback.onSwiped(holder(list, 0), ItemTouchHelper.LEFT) }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        toast("Нельзя удалить единственный счёт")
        assertEquals(1, labels().size)
        assertEquals(1, list.adapter!!.itemCount)
    }

    @Test
    fun aDraggedOrderIsStoredAndTheChallengeAccountCanBeNeitherRenamedNorDeleted() {
        val activity = open()
        runBlocking {
            repo.createAccount("guest", "Карта").getOrThrow()
            val jar = repo.createChallengeAccount("guest", "Копилка", "jar").getOrThrow()
            repo.saveChallengeParticipation(ChallengeParticipation(userLogin = "guest", challengeKey = "jar", accountUuid = jar.uuid))
        }
        // The destructuring needs exactly the order main, card, jar as created, and fails on fewer
        // than three accounts.
        val (main, card, jar) = labels()
        assertEquals(listOf("Карта", "Копилка"), listOf(card, jar))
        val list = accountsDialog(activity)
        idleUntil { list.adapter!!.itemCount == 3 }
        val callback = touchCallback(list)
        // Dragging position 2, the challenge account, onto position 1 must be accepted, and
        // clearView then stores the new order.
        val dragged = holder(list, 2)
        callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG)
        assertTrue(callback.onMove(list, dragged, holder(list, 1)))
        callback.clearView(list, dragged)
        idleUntil { labels() == listOf(main, jar, card) }
        // The swipe reads the dialog's last load: wait until it has reloaded the stored order.
        idleUntil { (list.adapter as AccountAdapter).snapshot() == runBlocking { repo.getActiveAccountsByLogin("guest") } }

        val shown = ShadowDialog.getLatestDialog()
        // The rename gesture on the challenge account, now at position 1, gives a toast instead of
        // a dialog, and so does its swipe; neither changes the order.
        callback.onSelectedChanged(holder(list, 1), ItemTouchHelper.ACTION_STATE_DRAG)
        callback.clearView(list, holder(list, 1))
        toast("Счёт челленджа нельзя изменить")
        callback.onSwiped(holder(list, 1), ItemTouchHelper.LEFT)
        toast("Счёт челленджа нельзя удалить")
        assertTrue(ShadowDialog.getLatestDialog() === shown)
        assertEquals(listOf(main, jar, card), labels())
    }

    @Test
    fun anActiveScenarioBlocksSyncBackupAndLogout() {
        // A PLUS user with simpleReg false; the positive button of the scenario dialog starts a
        // scenario, shown by the banner.
        val activity = open("plus", plus = true, simpleReg = false)
        opened { activity.findViewById<ImageButton>(R.id.scenario_button).performClick() }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { activity.findViewById<TextView>(R.id.scenario_banner).isShown }
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)
        // null stands for logout, which is reached through the menu rather than the profile
        // dialog; for it the latest dialog is recorded first, so the check below proves the logout
        // opened none.
        for (button in listOf(R.id.profile_sync_button, R.id.profile_backup_button, null)) {
            // Resetting the toasts keeps the previous iteration's toast from satisfying this
            // iteration's wait.
            ShadowToast.reset()
            val shown = if (button == null) latestDialog().also { activity.onNavigationItemSelected(nav.menu.findItem(R.id.nav_logout)) }
                else opened { nav.getHeaderView(0).performClick() }.also { it.findViewById<TextView>(button)!!.performClick() }
            toast("Сначала выйдите из режима «Если»")
            assertTrue(ShadowDialog.getLatestDialog() === shown)
        }
        // None of the three blocked actions ended the scenario.
        assertTrue(runBlocking { repo.getActiveScenario("plus") } != null)
    }

    @Test
    fun scenarioIsPlusOnlyAndDiscardBringsAChangedEntryBackWhileSaveKeepsIt() {
        // A free guest is refused the scenario with a toast and no dialog; a PLUS user is then
        // opened in the same test and database.
        val free = open()
        val before = ShadowDialog.getLatestDialog()
        free.findViewById<ImageButton>(R.id.scenario_button).performClick()
        toast("Доступно с подпиской")
        assertTrue(ShadowDialog.getLatestDialog() === before)

        val activity = open("plus", plus = true)
        val button = activity.findViewById<ImageButton>(R.id.scenario_button)
        val banner = activity.findViewById<TextView>(R.id.scenario_banner)
        val dao = db.cashFlowDao()
        val account = runBlocking { repo.getActiveAccountsByLogin("plus") }.single()
        // The destructuring takes two of the PLUS user's entries for today and fails if there are
        // fewer.
        val (first, second) = runBlocking { dao.getAllCashFlowsByAccountIdAndDateRange(account.uuid, LocalDate.now(), LocalDate.now()) }
        // Starts a scenario, marks [entry] deleted through the DAO while it runs, then ends it
        // with the button [end], expecting the toast [message] and a hidden banner.
        fun run(end: Int, message: Int, entry: CashFlow) {
            opened { button.performClick() }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idleUntil { banner.isShown }
            runBlocking { dao.updateDeleteStatus(entry.uuid, true, LocalDateTime.now()) }
            opened { button.performClick() }.getButton(end).performClick()
            toast(app.getString(message))
            assertFalse(banner.isShown)
        }

        // The neutral button discards, so the first entry is no longer deleted; the positive
        // button saves, so the second stays deleted, and no scenario is left active.
        run(AlertDialog.BUTTON_NEUTRAL, R.string.scenario_discarded, first)
        assertFalse(runBlocking { dao.getByUuid(first.uuid) }!!.isDelete)
        run(AlertDialog.BUTTON_POSITIVE, R.string.scenario_saved, second)
        assertTrue(runBlocking { dao.getByUuid(second.uuid) }!!.isDelete)
        assertNull(runBlocking { repo.getActiveScenario("plus") })
    }

    @Test
    fun drawerHeaderShowsTheGuestStatusAndProfileAndYearsIsAPlaceholder() {
        val activity = open()
        val nav = activity.findViewById<NavigationView>(R.id.nav_view)
        val header = nav.getHeaderView(0)
        // The header shows the guest status text, and tapping it opens the profile dialog with the
        // guest message.
        assertEquals(app.getString(R.string.profile_guest), header.findViewById<TextView>(R.id.nav_profile_status).text.toString())
        val profile = opened { header.performClick() }
        assertEquals(app.getString(R.string.profile_guest_message), profile.findViewById<TextView>(R.id.profile_message)!!.text.toString())

        // «Годы» only shows a toast.
        activity.onNavigationItemSelected(nav.menu.findItem(R.id.nav_years))
        toast("Раздел еще в разработке")
    }

    @Test
    fun doubleBackWithinTwoSecondsLeavesThroughTheSplashWithExitSync() {
        val activity = open()
        // Drains every started intent; the first call discards whatever setup() started, so later
        // calls see only what the back presses start.
        fun started() = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        started()
        activity.onBackPressedDispatcher.onBackPressed()
        toast("Нажмите еще раз для выхода")
        // The first back press only warns with a toast; the second starts exactly one activity,
        // the splash, with exit sync on and the login.
        assertTrue(started().isEmpty())
        activity.onBackPressedDispatcher.onBackPressed()
        val splash = started().single()
        assertEquals(SplashActivity::class.java.name, splash.component?.className)
        assertTrue(splash.getBooleanExtra(SplashActivity.EXTRA_EXIT_SYNC, false))
        assertEquals("guest", splash.getStringExtra(SplashActivity.EXTRA_LOGIN))
    }
}
