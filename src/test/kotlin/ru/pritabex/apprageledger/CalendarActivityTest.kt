/*
 * Seeds a guest user through AppRepository and opens CalendarActivity with that user's UserDto in
 * the intent. It then checks that today's list, the balance button, the account label and the
 * first month header match what the repository returns. The activity fills asynchronously, so each
 * view check waits on idleUntil first. forgetAppState resets the shared app state after the test.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.widget.Button
import android.widget.TextView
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
import org.robolectric.annotation.Config
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.getFormatInt
import ru.pritabex.apprageledger.utils.getNameMonthYearFromDate
import java.time.LocalDate

/**
 * The qualifiers fix the screen at 411 by 891 dp, so layout and the number of laid-out rows do not
 * follow the default device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CalendarActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repo = AppRepository(context)
    /**
     * Fixed when the test object is built; it serves both the repository queries and the expected
     * texts.
     */
    private val today = LocalDate.now()

    @After
    fun closeDatabase() {
        forgetAppState(context)
    }

    @Test
    fun guestSeesTheMonthAndTheDaysEntriesWithItsBalance() {
        // A guest as the start screen makes one, opened as UserService.startCalendar opens it.
        val (guest, account) = runBlocking {
            // The seeded data must include entries dated today; the non-empty check below confirms
            // that before the screen is examined.
            repo.createLocalUserWithData("guest", "guest", "guest", true)
            // single() fails the test unless the guest has exactly one active account.
            repo.getUserByLogin("guest")!!.toDto() to repo.getActiveAccountsByLogin("guest").single()
        }
        val entries = runBlocking { repo.getAllCashFlowsByAccountIdAndDateRange(account.uuid, today, today) }
        assertTrue(entries.isNotEmpty())
        // The user travels under the key of UserDto's simple class name.
        val intent = Intent(context, CalendarActivity::class.java).putExtra(UserDto::class.simpleName, guest)
        val activity = Robolectric.buildActivity(CalendarActivity::class.java, intent).setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.list_items)
        val balance = activity.findViewById<Button>(R.id.edit_button)
        // Waits until the adapter holds all of today's entries, at least one row is laid out and
        // the balance text is set.
        idleUntil { list.adapter!!.itemCount == entries.size && list.childCount > 0 && balance.text.isNotEmpty() }
        assertEquals(entries.size, list.adapter!!.itemCount)
        // Only laid-out rows are read, so shown may be shorter than entries. The check is that
        // each shown description belongs to today's entries.
        val shown = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.desc).text.toString() }
        assertTrue(shown.isNotEmpty() && entries.map { it.description }.containsAll(shown))
        val sum = runBlocking { repo.getBalanceUntil(account.uuid, today) }
        // The expected text is the balance up to today, formatted by getFormatInt, then a space,
        // then the account currency.
        assertEquals("${sum.getFormatInt()} ${account.currency}", balance.text.toString())
        assertEquals(account.label, activity.findViewById<TextView>(R.id.name_acc).text.toString())

        val months = activity.findViewById<RecyclerView>(R.id.calendar_recycler_view)
        idleUntil { months.childCount > 0 }
        // The first month row must name the current month in the format that
        // getNameMonthYearFromDate gives.
        assertEquals(getNameMonthYearFromDate(today), months.getChildAt(0).findViewById<TextView>(R.id.month).text.toString())
    }
}
