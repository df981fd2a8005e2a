/*
 * Robolectric tests that drive the calendar activity against the app's database and check both the
 * list on screen and the rows read back through AppRepository. Each test seeds a guest through
 * openCalendar, which waits until the entries list holds as many items as the repository returns
 * for today. The row and shown helpers scroll to one position at a time, so rows off screen still
 * get a view holder to read. Swipes go straight into the ItemTouchHelper's callback, and drags are
 * replayed as built DragEvents. After each test forgetAppState closes the database and clears the
 * held singletons.
 */
package ru.pritabex.apprageledger.calendar

import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.view.DragEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.DragEventBuilder
import org.robolectric.shadows.ShadowWindowManagerGlobal
import ru.pritabex.apprageledger.CalendarActivity
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.adapter.DayAdapter
import ru.pritabex.apprageledger.forgetAppState
import ru.pritabex.apprageledger.idleUntil
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import java.time.Duration
import java.time.LocalDate

/** The calendar screen's own entry jobs (swipe, drag to a day, set the day's balance), on the real database. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CalendarEntriesTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repo = AppRepository(context)
    private val today = LocalDate.now()

    @After
    fun closeDatabase() {
        // Runs even when the test fails, so a failed test does not leave its database instance or
        // application to the next one.
        forgetAppState(context)
    }

    /** A guest with the five sample entries of today and what [more] adds, on the calendar as the start screen opens it. */
    private fun openCalendar(more: suspend (account: String) -> Unit = {}): CalendarActivity {
        // Seeding happens before the activity is built, so its first load already sees the data;
        // [more] gets the uuid of the guest's one active account, read before [more] can add
        // others, so single() holds.
        val guest = runBlocking {
            repo.createLocalUserWithData("guest", "guest", "guest", true)
            more(repo.getActiveAccountsByLogin("guest").single().uuid)
            repo.getUserByLogin("guest")!!.toDto()
        }
        // The user travels as an extra under the key UserDto::class.simpleName, which is how the
        // start screen hands it over.
        val intent = Intent(context, CalendarActivity::class.java).putExtra(UserDto::class.simpleName, guest)
        val activity = Robolectric.buildActivity(CalendarActivity::class.java, intent).setup().get()
        // Stepping the clock by 50 ms lets delayed posts run; the wait needs both the stored count
        // for today and at least one laid-out child, so the list has loaded and drawn.
        idleUntil(Duration.ofMillis(50)) { activity.list().adapter!!.itemCount == rows(today).size && activity.list().childCount > 0 }
        return activity
    }

    private fun CalendarActivity.list() = findViewById<RecyclerView>(R.id.list_items)
    /** The rows the list shows, each brought on screen in turn. */
    private fun CalendarActivity.shown() = (0 until list().adapter!!.itemCount).map { i -> row(i).findViewById<TextView>(R.id.desc).text.toString() }
    /**
     * Scrolls to [i] and waits until the list has stopped animating and has a holder bound for
     * that position; the !! cannot fail once the wait has passed.
     */
    private fun CalendarActivity.row(i: Int): View {
        list().scrollToPosition(i)
        idleUntil(Duration.ofMillis(50)) { !list().isAnimating && list().findViewHolderForAdapterPosition(i) != null }
        return list().findViewHolderForAdapterPosition(i)!!.itemView
    }
    /**
     * The main account is found by its label; first throws if the guest has no account with that
     * label.
     */
    private fun account() = runBlocking { repo.getActiveAccountsByLogin("guest").first { it.label == "Мастер-счёт" } }
    /**
     * Using the same date for start and end gives exactly one day's entries, by default those of
     * the main account.
     */
    private fun rows(day: LocalDate, uuid: String = account().uuid) = runBlocking { repo.getAllCashFlowsByAccountIdAndDateRange(uuid, day, day) }

    @Test
    fun swipeLeftDeletesWithUndoAndSwipeRightTogglesDone() {
        val activity = openCalendar()
        val list = activity.list()
        // The swipe helper is attached as an item decoration; single() fails if there is none or
        // more than one.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // ItemTouchHelper exposes no getter for its callback, so the private field is read by
        // reflection.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        val first = activity.shown()[0]

        // A left swipe deletes: today's count goes from five to four, both in the store and in the
        // adapter.
        callback.onSwiped(list.getChildViewHolder(activity.row(0)), ItemTouchHelper.LEFT)
        idleUntil(Duration.ofMillis(50)) { rows(today).size == 4 && list.adapter!!.itemCount == 4 }
        assertTrue(first !in activity.shown())
        // The snackbar's action undoes the delete, bringing the count back to five.
        activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        idleUntil(Duration.ofMillis(50)) { rows(today).size == 5 && list.adapter!!.itemCount == 5 }
        assertTrue(first in activity.shown())

        // The stored row is matched by the description shown in row 1, which assumes that today's
        // descriptions are unique.
        val done = rows(today).first { it.description == activity.shown()[1] }
        callback.onSwiped(list.getChildViewHolder(activity.row(1)), ItemTouchHelper.RIGHT)
        // A right swipe passes once isComplete differs from the copy taken before the swipe,
        // whichever way it flips.
        idleUntil(Duration.ofMillis(50)) { rows(today).first { it.uuid == done.uuid }.isComplete != done.isComplete }
    }

    @Test
    fun longPressedTransferDroppedOnAnotherDayMovesBothRows() {
        lateinit var to: String
        // [more] adds a second account and a transfer of 500 from the main account to it, both
        // dated today.
        val activity = openCalendar { from ->
            to = repo.createAccount("guest", "Карта").getOrThrow().uuid
            repo.saveTransfer("guest", null, from, to, today, 500, "Копилка", null, 1, false).getOrThrow()
        }
        // The target stays in the current month: yesterday, or on the 1st the 2nd, so its cell is
        // on the month page shown first.
        val target = if (today.dayOfMonth > 1) today.minusDays(1) else today.plusDays(1)

        val row = activity.row(activity.shown().indexOf("Копилка"))
        // The long press must start a drag; Robolectric records its clip data, and the !! below
        // fails if no drag began.
        assertTrue(row.performLongClick())
        val clip = ShadowWindowManagerGlobal.getLastDragClipData()!!
        // The drop lands on the middle of the target day's cell, in the calendar list's coordinates.
        val calendar = activity.findViewById<RecyclerView>(R.id.calendar_recycler_view)
        idleUntil(Duration.ofMillis(50)) { calendar.childCount > 0 }
        val days = calendar.getChildAt(0).findViewById<RecyclerView>(R.id.days_recycler_view)
        // first() throws if the target day's cell is not laid out on the first month page.
        val cell = (0 until days.childCount).map { days.getChildAt(it) }
            .first { (days.getChildViewHolder(it) as DayAdapter.DayViewHolder).currentDate == target }
        // The cell's drawing rect is in the cell's own coordinates and is moved into the calendar
        // list's, because the events are dispatched to that list.
        val box = Rect().also { cell.getDrawingRect(it); calendar.offsetDescendantRectToMyCoords(cell, it) }
        // As the system delivers a drag: its start to every view, the drop where it lands, then its end.
        fun drag(action: Int) = calendar.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action)
            .setX(box.exactCenterX()).setY(box.exactCenterY()).setClipDescription(clip.description)
            .setClipData(clip.takeIf { action == DragEvent.ACTION_DROP }).build())
        drag(DragEvent.ACTION_DRAG_STARTED)
        // The drop must report that it was accepted.
        assertTrue(drag(DragEvent.ACTION_DROP))
        drag(DragEvent.ACTION_DRAG_ENDED)

        // The screen moves to the target day with the entry on it.
        idleUntil(Duration.ofMillis(50)) { activity.list().adapter!!.itemCount == 1 }
        assertEquals(listOf("Копилка"), activity.shown())
        // Both halves of the transfer move: the main account's row and the second account's row
        // are on the target day, and none is left today.
        assertEquals(listOf("Копилка"), rows(target).map { it.description })
        assertEquals(listOf("Копилка"), rows(target, to).map { it.description })
        assertTrue(rows(today, to).isEmpty())
    }

    @Test
    fun balanceButtonAddsACorrectionForTheDifference() {
        // A 300 income in the main account is added before the screen opens.
        val activity = openCalendar { repo.insertCashFlow(CashFlowDto(date = today, description = "Зарплата", category = "Дом", units = 300).toEntity(it)) }
        activity.findViewById<Button>(R.id.edit_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // idle() lets the dialog fragment's transaction commit, so it can be found by its tag.
        val dialog = (activity.supportFragmentManager.findFragmentByTag("editBalance") as DialogFragment).requireDialog()
        dialog.findViewById<TextView>(R.id.enter_amount).text = "1000"
        dialog.findViewById<View>(R.id.btnChange).performClick()

        // Seven items: the five samples, the income, and the new correction.
        idleUntil(Duration.ofMillis(50)) { activity.list().adapter!!.itemCount == 7 }
        val correction = rows(today).single { it.description == "Корректировка баланса" }
        // 1000 entered minus a correction of 700 means the balance before it counted as 300, and
        // getBalanceUntil then returns exactly 1000.
        assertEquals(700, correction.units)
        assertEquals("Накопления", correction.category)
        assertEquals(1000, runBlocking { repo.getBalanceUntil(account().uuid, today) })
    }
}
