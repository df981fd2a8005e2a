/*
 * Drives the entry screens in Robolectric and checks the results through AppRepository. It covers
 * the cash-flow form with its keypad and category grid, repeat series, the occurrence screen,
 * transfers, category statistics and the payments list. Each test creates the guest user with its
 * one active account and seeds rows through the repository where needed. It then launches the
 * activity with the same extras the calendar passes. The touch helpers advance the main looper's
 * clock, so long presses, drags and swipes reach the views as timed gestures. Saves that finish
 * after a click are awaited through idleUntil conditions before rows are read, and the database is
 * reset after every test.
 */
package ru.pritabex.apprageledger.entries

import ru.pritabex.apprageledger.forgetAppState
import ru.pritabex.apprageledger.idleUntil
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.pritabex.apprageledger.CashFlowActivity
import ru.pritabex.apprageledger.CashFlowRepeatActivity
import ru.pritabex.apprageledger.CategoryStatsActivity
import ru.pritabex.apprageledger.PaymentsActivity
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.TransferActivity
import ru.pritabex.apprageledger.adapter.CashFlowCategoryAdapter
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.dto.EditRepeatDto
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.MetadataRepeat
import ru.pritabex.apprageledger.model.entity.Profile
import ru.pritabex.apprageledger.utils.getFormatInt
import ru.pritabex.apprageledger.repository.AppRepository
import java.time.Duration
import java.time.LocalDate
import java.time.LocalDateTime

/** The entry screens driven as the calendar opens them, checked in the database through AppRepository. */
@RunWith(RobolectricTestRunner::class)
class EntriesScreensTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repo = AppRepository(context)
    // The guest's sample entries are dated today; the tests' entries start tomorrow.
    private val day = LocalDate.now().plusDays(1)

    @After
    fun closeDatabase() {
        forgetAppState(context)
    }

    /**
     * Also returns the account uuid; single() fails the test unless the guest has exactly one
     * active account.
     */
    private fun guest(): Pair<UserDto, String> = runBlocking {
        repo.createLocalUserWithData("guest", "guest", "guest", true)
        repo.getUserByLogin("guest")!!.toDto() to repo.getActiveAccountsByLogin("guest").single().uuid
    }

    /**
     * By default reads a year of rows starting at day.
     */
    private fun rows(account: String, from: LocalDate = day, to: LocalDate = day.plusYears(1)) =
        runBlocking { repo.getAllCashFlowsByAccountIdAndDateRange(account, from, to) }

    /**
     * Launches CashFlowActivity through resume. buttonName carries the text of the given string
     * resource, and extra can add more to the intent before launch.
     */
    private fun editor(user: UserDto, dto: CashFlowDto, button: Int, extra: (Intent) -> Unit = {}): CashFlowActivity {
        val intent = Intent(context, CashFlowActivity::class.java)
            .putExtra(UserDto::class.simpleName, user)
            .putExtra(CashFlowDto::class.simpleName, dto)
            .putExtra("buttonName", context.getString(button))
        extra(intent)
        return Robolectric.buildActivity(CashFlowActivity::class.java, intent).setup().get()
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Searches the dialog's views depth first for the first Button whose text equals label and
     * clicks it. A missing key fails the test at the non-null assertion.
     */
    private fun Dialog.key(label: String) {
        fun find(v: View): Button? = when {
            v is Button && v.text.toString() == label -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        find(window!!.decorView)!!.performClick()
    }

    /** Runs the looper's clock on until the list is laid out with [row] in it, and gives its view. */
    private fun RecyclerView.row(row: Int): View {
        // The wait is capped at 10 seconds of wall-clock time. The looper steps 20 ms at a time
        // until no layout is pending and the row has a view.
        val until = System.currentTimeMillis() + 10_000
        while ((isLayoutRequested || layoutManager!!.findViewByPosition(row) == null) && System.currentTimeMillis() < until)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        return layoutManager!!.findViewByPosition(row)!!
    }

    /** A finger put down on the first point, held [holdMs], drawn through the others and lifted; then animations end. */
    private fun RecyclerView.finger(holdMs: Long, vararg points: Pair<Float, Float>) {
        val looper = shadowOf(Looper.getMainLooper())
        // Every event shares this down time. The hold is waited out on the looper clock, so a
        // long-press timer can fire before the first move.
        val down = SystemClock.uptimeMillis()
        fun send(action: Int, at: Pair<Float, Float>) =
            dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at.first, at.second, 0))
        send(MotionEvent.ACTION_DOWN, points.first())
        looper.idleFor(Duration.ofMillis(holdMs))
        points.drop(1).forEach { send(MotionEvent.ACTION_MOVE, it); looper.idleFor(Duration.ofMillis(20)) }
        // The last point gets both the final move and the lift. A single point gives a press and a
        // release in place.
        send(MotionEvent.ACTION_UP, points.last())
        // A second of looper time lets swipe and settle animations finish before the caller checks
        // results.
        looper.idleFor(Duration.ofSeconds(1))
    }

    /**
     * An open, undeleted entry in a fixed category, described by its own uuid and optionally
     * grouped into a series.
     */
    private fun flow(uuid: String, account: String, date: LocalDate, units: Int, group: String? = null) = CashFlow(
        uuid = uuid, uuidGroup = group, date = date, description = uuid, category = "Кафе", units = units,
        isComplete = false, accountId = account, isDelete = false, lastDate = LocalDateTime.now()
    )

    /**
     * Saves count weekly rows from day at −100 each, with uuids id-0, id-1 and so on, all grouped
     * under id. The limited MetadataRepeat ends at day plus count − 1 weeks.
     */
    private fun series(account: String, id: String, count: Int) = runBlocking {
        val rows = (0 until count).map { flow("$id-$it", account, day.plusWeeks(it.toLong()), -100, id) }
        repo.saveRepeatSeries(MetadataRepeat(id, "Еженедельно", true, count, day, day.plusWeeks(count - 1L), account, false, LocalDateTime.now()), rows)
        rows
    }

    @Test
    fun expenseTypedOnTheKeypadWithAPickedCategoryIsSavedForItsDayAndAnEmptyAmountIsRefused() {
        val (user, account) = guest()
        // The first form is saved with no amount: the field shows its error and nothing is stored.
        var screen = editor(user, CashFlowDto(day), R.string.deposit)
        screen.click(R.id.deposit_button)
        assertEquals("Введите сумму", screen.findViewById<EditText>(R.id.amount).error)
        assertEquals(emptyList<CashFlow>(), rows(account))

        screen = editor(user, CashFlowDto(day), R.string.deposit)
        // Once the looper has run, the keypad dialog is showing. 150 + 50 puts 200 in the amount
        // field.
        shadowOf(Looper.getMainLooper()).idle()
        val keypad = ShadowDialog.getLatestDialog()
        listOf("1", "5", "0", "+", "5", "0", "ОК").forEach { keypad.key(it) }
        assertEquals("200", screen.findViewById<EditText>(R.id.amount).text.toString())
        // Flipping the sign makes the entry an expense, stored as −200.
        screen.click(R.id.plus_or_minus)
        screen.findViewById<EditText>(R.id.description).setText("Кофе")
        screen.click(R.id.select_category_button)
        val tiles = screen.findViewById<RecyclerView>(R.id.categories_recycler)
        // Picks the second tile, and reads its name from the adapter to compare with the stored
        // category.
        tiles.row(1).performClick()
        val picked = (tiles.adapter as CashFlowCategoryAdapter).categoryAt(1)!!.name
        screen.click(R.id.deposit_button)
        // Saving opens the next screen, which receives the entry's date as selectedDate.
        idleUntil { shadowOf(screen).peekNextStartedActivity() != null }

        val saved = rows(account).single()
        assertEquals(listOf(-200, day, "Кофе", false, picked), listOf(saved.units, saved.date, saved.description, saved.isComplete, saved.category))
        assertEquals(day, shadowOf(screen).nextStartedActivity.getSerializableExtra("selectedDate"))
    }

    @Test
    fun weeklySeriesOfFourLandsOnItsDaysAndAFreeUserStopsAtThreeSeries() {
        val (user, account) = guest()
        // Fills a form for a limited series: amount, repeat on, spinner item 1, limit on, then a
        // count of 4 typed after an over-range one.
        fun newSeries(amount: String): CashFlowActivity {
            val screen = editor(user, CashFlowDto(day), R.string.deposit)
            screen.findViewById<EditText>(R.id.amount).setText(amount)
            screen.findViewById<SwitchCompat>(R.id.repeat_period).isChecked = true
            screen.findViewById<Spinner>(R.id.spinner).setSelection(1)
            // Idling lets the form react to the period choice before the limit switch is set.
            shadowOf(Looper.getMainLooper()).idle()
            screen.findViewById<SwitchCompat>(R.id.repeat_limit).isChecked = true
            // A count past the integer range is ignored until a valid one is typed.
            screen.findViewById<EditText>(R.id.quantity).setText("99999999999")
            screen.findViewById<EditText>(R.id.quantity).setText("4")
            screen.click(R.id.deposit_button)
            return screen
        }
        newSeries("-300")
        // Four rows, one a week from day, and metadata that stores the period, the count of 4 and
        // the last date three weeks on.
        idleUntil { rows(account).size == 4 }
        val saved = rows(account)
        assertEquals((0L..3L).map { day.plusWeeks(it) }, saved.map { it.date }.sorted())
        val meta = runBlocking { repo.getMetadataRepeatById(saved.first().uuidGroup!!) }!!
        assertEquals(listOf("Еженедельно", 4, day.plusWeeks(3)), listOf(meta.period, meta.quantityRepeats, meta.dateEnd))

        // Two one-row series bring the guest to three series, so the fourth save is refused with
        // the subscription toast.
        series(account, "b", 1); series(account, "c", 1)
        ShadowToast.reset()
        val refused = newSeries("-50")
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals("Ошибка сохранения: Доступно с подпиской", ShadowToast.getTextOfLatestToast())
        // 4 + 1 + 1 = 6 rows, so the refused series added none.
        assertEquals(6, rows(account).size)
        // The refused save gives the form back to the user.
        assertEquals(0, refused.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    @Test
    fun anEntryIsEditedShiftedBySevenDaysAndCopiedIntoANewForm() {
        val (user, account) = guest()
        // One stored entry is opened for editing. The copy button starts a new form in add mode
        // with the same amount, text and date under a new uuid.
        runBlocking { repo.insertCashFlow(flow("lunch", account, day, -400)) }
        val dto = rows(account).single().toDto()
        val screen = editor(user, dto, R.string.change)
        screen.click(R.id.image_copy_cash_flow)
        val copy = shadowOf(screen).nextStartedActivity
        assertEquals(context.getString(R.string.deposit), copy.getSerializableExtra("buttonName"))
        val copied = copy.getSerializableExtra(CashFlowDto::class.simpleName) as CashFlowDto
        assertEquals(listOf(-400, "lunch", day), listOf(copied.units, copied.description, copied.date))
        assertTrue(copied.uuid != "lunch")

        // Shifting by seven days and saving updates the same row by uuid rather than adding a
        // second one.
        screen.click(R.id.button_plus_7d)
        screen.findViewById<EditText>(R.id.amount).setText("-450")
        screen.click(R.id.deposit_button)
        idleUntil { rows(account).singleOrNull()?.date == day.plusDays(7) }
        assertEquals(listOf("lunch", -450), rows(account).single().let { listOf(it.uuid, it.units) })
    }

    @Test
    fun anOccurrenceEditsTheWholeSeriesAndDeletesFromItsDate() {
        val (user, account) = guest()
        val created = series(account, "gym", 3)
        fun open(row: CashFlow): CashFlowRepeatActivity {
            val intent = Intent(context, CashFlowRepeatActivity::class.java)
                .putExtra(UserDto::class.simpleName, user)
                .putExtra(CashFlowDto::class.simpleName, row.toDto())
                .putExtra("buttonName", context.getString(R.string.change))
            val screen = Robolectric.buildActivity(CashFlowRepeatActivity::class.java, intent).setup().get()
            // Hands back the occurrence screen only once its edit-all button is enabled.
            idleUntil { screen.findViewById<Button>(R.id.edit_all).isEnabled }
            return screen
        }
        // Edit all: the occurrence hands the series' first row to the form, which rewrites every row.
        val repeat = open(rows(account)[1])
        repeat.click(R.id.edit_all)
        idleUntil { shadowOf(repeat).peekNextStartedActivity() != null }
        val form = shadowOf(repeat).nextStartedActivity
        assertEquals(EditRepeatDto.all(), form.getSerializableExtra(EditRepeatDto::class.simpleName))
        // The form is launched with the exact intent the occurrence screen sent, and it shows the
        // repeat spinner.
        val screen = Robolectric.buildActivity(CashFlowActivity::class.java, form).setup().get()
        assertEquals(View.VISIBLE, screen.findViewById<Spinner>(R.id.spinner).visibility)
        screen.findViewById<EditText>(R.id.amount).setText("-120")
        screen.click(R.id.deposit_button)
        // Saving −120 rewrites every row of the series and keeps its three dates.
        idleUntil { rows(account).all { it.units == -120 } }
        assertEquals(created.map { it.date }, rows(account).map { it.date }.sorted())

        // Delete from the second occurrence's date: only the first stays.
        val second = rows(account).sortedBy { it.date }[1]
        val again = open(second)
        // The delete-from-date button asks for confirmation, and the positive button removes the
        // second and third rows.
        again.click(R.id.delete_from_date)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { rows(account).size == 1 }
        assertEquals(day, rows(account).single().date)
    }

    @Test
    fun aTransferSeriesIsSavedAsPairsCutFromADateAndDeletedWhole() {
        val (user, from) = guest()
        // Creates a second account; the target is whichever active account is not the source.
        val to = runBlocking { repo.createAccount("guest", "Карта").getOrThrow(); repo.getActiveAccountsByLogin("guest").first { it.uuid != from }.uuid }
        val intent = Intent(context, TransferActivity::class.java)
            .putExtra(UserDto::class.simpleName, user)
            .putExtra("selectedDate", day)
            .putExtra(TransferActivity.EXTRA_FROM_ACCOUNT_ID, from)
        val screen = Robolectric.buildActivity(TransferActivity::class.java, intent).setup().get()
        idleUntil { screen.findViewById<Spinner>(R.id.transfer_to_spinner).adapter != null }
        screen.findViewById<Spinner>(R.id.transfer_to_spinner).setSelection(1)
        screen.findViewById<EditText>(R.id.transfer_amount).setText("500")
        screen.findViewById<android.widget.CompoundButton>(R.id.transfer_repeat_check).isChecked = true
        screen.findViewById<android.widget.CompoundButton>(R.id.transfer_count_check).isChecked = true
        screen.findViewById<EditText>(R.id.transfer_count).setText("3")
        screen.click(R.id.transfer_save)
        idleUntil { rows(to).size == 3 }
        // Each of the three transfers is a −500 row on the source and a +500 row on the target.
        assertEquals(listOf(-500, -500, -500), rows(from).map { it.units })
        assertEquals(listOf(500, 500, 500), rows(to).map { it.units })

        // Opened as the calendar opens a transfer row; each delete is confirmed in its dialog.
        fun delete(row: CashFlow, button: Int) {
            val open = Intent(context, TransferActivity::class.java)
                .putExtra(UserDto::class.simpleName, user)
                .putExtra("selectedDate", row.date)
                .putExtra(TransferActivity.EXTRA_TRANSFER_ID, row.transferId)
                .putExtra(TransferActivity.EXTRA_SERIES_ID, row.uuidGroup)
            val edit = Robolectric.buildActivity(TransferActivity::class.java, open).setup().get()
            idleUntil { edit.findViewById<EditText>(R.id.transfer_amount).text.isNotEmpty() }
            edit.click(button)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // Deleting from the second date cuts both sides, leaving each account only its row on day.
        delete(rows(from).sortedBy { it.date }[1], R.id.transfer_delete_from)
        idleUntil { rows(from).size == 1 && rows(to).size == 1 }
        assertEquals(listOf(day, day), listOf(rows(from).single().date, rows(to).single().date))
        // Deleting the whole series removes the remaining pair from both accounts.
        delete(rows(from).single(), R.id.transfer_delete_all)
        idleUntil { rows(from).isEmpty() && rows(to).isEmpty() }
    }

    @Test
    fun categoryStatisticsSumAndListTheChosenCategoryOverAllTime() {
        val (user, account) = guest()
        // Both seeded entries are in the past, three days and about two months back, so an
        // all-time total includes them.
        val past = LocalDate.now().minusDays(3)
        val name = runBlocking { repo.getAllCategoriesSortedName("guest") }.first().name
        runBlocking {
            repo.insertCashFlow(flow("a", account, past, -700).copy(category = name))
            repo.insertCashFlow(flow("b", account, past.minusMonths(2), -300).copy(category = name))
        }
        // The expected rows are every undeleted entry of that category not after today, which can
        // include the guest's own entries as well as the two seeded here.
        val cafe = runBlocking { repo.getAllCashFlowsByAccountIdAndIsDeleteFalse(account) }
            .filter { it.category == name && !it.date.isAfter(LocalDate.now()) }
        val profile = runBlocking { repo.getOrCreateProfile("guest")!!.toDto() }
        val intent = Intent(context, CategoryStatsActivity::class.java)
            .putExtra(UserDto::class.simpleName, user)
            .putExtra(Profile::class.simpleName, profile)
        val screen = Robolectric.buildActivity(CategoryStatsActivity::class.java, intent).setup().get()
        val categories = screen.findViewById<Spinner>(R.id.spinner_category)
        idleUntil { categories.adapter != null }
        // Selection 0 is expected to be the category taken first by name above.
        categories.setSelection(0)
        screen.click(R.id.btn_show_stats)
        val result = screen.findViewById<TextView>(R.id.text_result)
        val stats = screen.findViewById<RecyclerView>(R.id.recycler_view_stats).adapter!!
        idleUntil { stats.itemCount > 0 }
        assertEquals(cafe.size, stats.itemCount)
        // The result is the sum formatted by getFormatInt, a space, and the account's currency.
        assertEquals("${cafe.sumOf { it.units }.getFormatInt()} ${runBlocking { repo.getActiveAccountsByLogin("guest") }.single().currency}", result.text.toString())
    }

    @Test
    fun paymentsListShowsTheAccountsOverdueEntriesAndFiltersThemByText() {
        val (user, account) = guest()
        // Overdue (open, dated before today) is the list's first filter.
        runBlocking { repo.insertCashFlow(flow("Абонемент", account, LocalDate.now().minusDays(1), -900)) }
        val intent = Intent(context, PaymentsActivity::class.java).putExtra(UserDto::class.simpleName, user)
        val screen = Robolectric.buildActivity(PaymentsActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.payments_list)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // A lower-case fragment of the description narrows the list to that one entry.
        screen.findViewById<TextView>(R.id.payments_search).text = "абонем"
        idleUntil { list.adapter!!.itemCount == 1 }
    }

    @Test
    fun paymentsAreSwipedDoneOrDeletedAndTheDeleteIsUndone() {
        val (user, account) = guest()
        val past = LocalDate.now().minusDays(1)
        runBlocking { listOf("Абонемент", "Аренда").forEach { repo.insertCashFlow(flow(it, account, past, -900)) } }
        fun stored(uuid: String) = runBlocking { repo.getAllCashFlowsByAccountIdAndIsDeleteFalse(account) }.find { it.uuid == uuid }
        val intent = Intent(context, PaymentsActivity::class.java).putExtra(UserDto::class.simpleName, user)
        val screen = Robolectric.buildActivity(PaymentsActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.payments_list)
        // Narrows the list to one row by text, then draws a level finger across its middle from
        // 10% to 90% of the width, or back. A short 40 px first step comes before the long sweep.
        fun swipe(text: String, right: Boolean) {
            screen.findViewById<TextView>(R.id.payments_search).text = text
            idleUntil { list.adapter?.itemCount == 1 }
            val y = list.row(0).let { it.top + it.height / 2f }
            val (start, end) = if (right) 0.1f to 0.9f else 0.9f to 0.1f
            list.finger(0, list.width * start to y, list.width * start + (if (right) 40 else -40) to y, list.width * end to y)
        }
        // A right swipe marks the entry done.
        swipe("абонем", right = true)
        idleUntil { stored("Абонемент")?.isComplete == true }

        // A left swipe deletes it, so it drops out of the undeleted rows. The snackbar's undo
        // restores it, and the search still matches it.
        swipe("аренда", right = false)
        idleUntil { stored("Аренда") == null }
        val undo = { screen.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action) }
        idleUntil { undo() != null }
        undo()!!.performClick()
        idleUntil { stored("Аренда")?.isDelete == false && list.adapter!!.itemCount == 1 }
    }

    /** Opens the entry form's category grid for [user] and gives it once its first tile is laid out. */
    private fun grid(user: UserDto): RecyclerView {
        val screen = editor(user, CashFlowDto(day), R.string.deposit)
        screen.click(R.id.select_category_button)
        return screen.findViewById<RecyclerView>(R.id.categories_recycler).also { it.row(0) }
    }

    /**
     * A one-second hold at the row's centre with no movement.
     */
    private fun RecyclerView.longPress(row: Int) = row(row).let { finger(1000, it.left + it.width / 2f to it.top + it.height / 2f) }

    @Test
    fun aFreeUserSeesEightTilesAndALongPressEditsABasicOneWithNoDelete() {
        val (user, _) = guest()
        val tiles = grid(user)
        // Eight category tiles plus a last tile, which the add test taps.
        assertEquals(8 + 1, tiles.adapter!!.itemCount)
        val first = (tiles.adapter as CashFlowCategoryAdapter).categoryAt(0)!!
        tiles.longPress(0)
        val editor = ShadowDialog.getLatestDialog() as AlertDialog
        // The editor of a basic tile has its neutral button hidden. The rename keeps the
        // category's uuid.
        assertEquals(View.GONE, editor.getButton(AlertDialog.BUTTON_NEUTRAL).visibility)
        editor.findViewById<EditText>(R.id.category_name_input)!!.setText("Еда")
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { runBlocking { repo.getAllCategoriesSortedOrder("guest") }.first().let { it.uuid == first.uuid && it.name == "Еда" } }
    }

    @Test
    fun draggingATilePastItsNeighbourSavesTheNewOrder() {
        val (user, _) = guest()
        val tiles = grid(user)
        val before = runBlocking { repo.getAllCategoriesSortedOrder("guest") }.map { it.uuid }
        val (tile, next) = tiles.row(0) to tiles.row(1)
        val (x, y) = tile.left + tile.width / 2f to tile.top + tile.height / 2f
        // Held for a long press, then carried until its right edge is past the neighbour's.
        val step = next.right - tile.right + tile.width / 2f
        // The tile's right edge ends at the neighbour's right edge plus half a tile width, and it
        // gets there in two equal moves.
        tiles.finger(1000, x to y, x + step / 2 to y, x + step to y)
        // The first two uuids in sort order have swapped places.
        idleUntil { runBlocking { repo.getAllCategoriesSortedOrder("guest") }.map { it.uuid }.take(2) == listOf(before[1], before[0]) }
    }

    @Test
    fun aPlusUserDeletesACategoryFromItsEditor() {
        guest()
        runBlocking { repo.updateUserSubscription("guest", SubscriptionType.PLUS) }
        val tiles = grid(runBlocking { repo.getUserByLogin("guest")!!.toDto() })
        val shown = runBlocking { repo.getAllCategoriesSortedOrder("guest") }
        // The first category that is neither the default income nor the default expense. Its index
        // in sort order is used as its grid position.
        val doomed = shown.first { !it.isDefaultIncome && !it.isDefaultExpense }
        // The neutral button opens a confirmation dialog, and its positive button removes the
        // category.
        tiles.longPress(shown.indexOf(doomed))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { runBlocking { repo.getAllCategoriesSortedOrder("guest") }.none { it.uuid == doomed.uuid } }
    }

    @Test
    fun theGridsAddTileRefusesFreeAndCreatesAPlusCategory() {
        val (free, _) = guest()
        fun tapAddTile(user: UserDto) {
            val screen = editor(user, CashFlowDto(day), R.string.deposit)
            screen.click(R.id.select_category_button)
            val grid = screen.findViewById<RecyclerView>(R.id.categories_recycler)
            idleUntil { (grid.adapter?.itemCount ?: 0) > 1 }
            val tiles = grid.adapter as CashFlowCategoryAdapter
            // The add tile is the last item. Its holder is created and bound straight from the
            // adapter and clicked, with no wait for layout.
            val last = tiles.itemCount - 1
            val tile = tiles.createViewHolder(grid, tiles.getItemViewType(last)).also { tiles.bindViewHolder(it, last) }
            tile.itemView.performClick()
        }
        // A free user gets the subscription toast instead of an editor.
        tapAddTile(free)
        assertEquals("Доступно с подпиской", ShadowToast.getTextOfLatestToast())

        runBlocking { repo.updateUserSubscription("guest", SubscriptionType.PLUS) }
        // After the upgrade to PLUS, the same tile opens the category editor, and saving a name
        // stores a new category.
        tapAddTile(runBlocking { repo.getUserByLogin("guest")!!.toDto() })
        shadowOf(Looper.getMainLooper()).idle()
        val editor = ShadowDialog.getLatestDialog() as AlertDialog
        editor.findViewById<EditText>(R.id.category_name_input)!!.setText("Хобби")
        editor.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { runBlocking { repo.getAllCategoriesSortedOrder("guest") }.any { it.name == "Хобби" } }
    }
}
