/*
 * Drives the credit screens in Robolectric against the app's database through AppRepository. It
 * covers the list with its debt totals, drag reordering and swipe-delete undo; the add and edit
 * dialog, which solves a missing payment or rate before saving; the detail screen's early
 * repayment, payment split and refinance tools; and the reminder alarm. Each test creates the
 * guest user and its credits through the repository and opens an activity with the user DTO as an
 * extra. It types into dialogs through small helpers and then checks the stored rows. The helpers
 * idle the main looper after opening or saving a dialog, so posted work has run before the
 * asserts.
 */
package ru.pritabex.apprageledger.credit

import ru.pritabex.apprageledger.forgetAppState
import ru.pritabex.apprageledger.idleUntil
import android.app.Activity
import android.app.AlarmManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.job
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.pritabex.apprageledger.CreditDetailActivity
import ru.pritabex.apprageledger.CreditsActivity
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.manager.CreditReminderScheduler
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Credit
import ru.pritabex.apprageledger.repository.AppRepository
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

/** The credits list, the credit editor and the credit detail tools, opened as the app opens them; the editor's reminder. */
// A tall screen, so that every card and schedule row the tests touch is laid out.
@Config(qualifiers = "h1200dp")
@RunWith(RobolectricTestRunner::class)
class CreditScreensTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repo = AppRepository(context)
    /**
     * Credits are issued today with the first payment a month later, so no payment has fallen due
     * and the whole principal is still owed.
     */
    private val today = LocalDate.now()

    @After
    fun closeDatabase() {
        forgetAppState(context)
    }

    /**
     * Creates the local guest user through the repository and reads it back as the DTO the
     * activities expect in their intent.
     */
    private fun guest(): UserDto = runBlocking {
        repo.createLocalUserWithData("guest", "guest", "guest", true)
        repo.getUserByLogin("guest")!!.toDto()
    }

    /**
     * Saves a 12-month, 12% credit of the given type issued today, with its payment computed by
     * CreditCalculator. It returns the same object, whose uuid and first payment date the tests
     * reuse.
     */
    private fun credit(title: String, type: String, principal: Double) = runBlocking {
        val c = Credit(
            userLogin = "guest", type = type, title = title, principal = principal, rate = 12.0, termMonths = 12,
            monthlyPayment = CreditCalculator.annuityPayment(principal, 12.0, 12),
            issueDate = today, firstPaymentDate = today.plusMonths(1), paymentDay = today.plusMonths(1).dayOfMonth,
        )
        repo.saveCredit(c); c
    }

    private fun credits() = runBlocking { repo.getCredits("guest") }
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Idles the main looper so a dialog opened by the last click is showing, then takes the most
     * recent one. If no new dialog opened, this is still the previous dialog.
     */
    private fun dialog(): AlertDialog { shadowOf(Looper.getMainLooper()).idle(); return ShadowDialog.getLatestDialog() as AlertDialog }
    private fun AlertDialog.type(id: Int, text: String) = findViewById<TextView>(id)!!.setText(text)
    private fun AlertDialog.error(id: Int) = findViewById<TextView>(id)!!.error?.toString()
    /**
     * Presses the positive button and idles, so the dialog's checks and any save have run before
     * the caller asserts.
     */
    private fun AlertDialog.save() { getButton(AlertDialog.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * Launches CreditsActivity through resume, with the user under the DTO's simple class name as
     * the extra key.
     */
    private fun openList(user: UserDto) = Robolectric.buildActivity(
        CreditsActivity::class.java, Intent(context, CreditsActivity::class.java).putExtra(UserDto::class.simpleName, user)
    ).setup().get()

    @Test
    fun editorSolvesTheMissingPaymentOrRateBeforeSavingAndFreeStopsAtTwoCredits() {
        val activity = openList(guest())
        val list = activity.findViewById<RecyclerView>(R.id.credits_list)

        // Saving the empty form is refused, and the title field shows its error first.
        activity.click(R.id.credits_add)
        var d = dialog()
        d.save()
        assertEquals("Введите название", d.error(R.id.credit_edit_title))
        d.type(R.id.credit_edit_title, "Машина")
        d.type(R.id.credit_edit_principal, "100000")
        d.type(R.id.credit_edit_term, "12")
        d.type(R.id.credit_edit_rate, "12")
        d.save()
        // The first press only fills the payment in; the second stores the credit.
        assertEquals("8 884,88", d.findViewById<TextView>(R.id.credit_edit_payment)!!.text.toString())
        assertEquals(0, credits().size)
        d.save()
        idleUntil { list.adapter!!.itemCount == 1 }
        // The stored payment is the solved 8884.88 as a number, not the grouped text shown in the
        // field.
        assertEquals(8884.88, credits().single().monthlyPayment, 0.001)

        activity.click(R.id.credits_add)
        d = dialog()
        d.type(R.id.credit_edit_title, "Телефон")
        d.type(R.id.credit_edit_principal, "100000")
        d.type(R.id.credit_edit_term, "12")
        // The payment is typed with a comma decimal. The first press solves the rate back to 12,
        // and the second press stores it.
        d.type(R.id.credit_edit_payment, "8884,88")
        d.save()
        assertEquals("12", d.findViewById<TextView>(R.id.credit_edit_rate)!!.text.toString())
        d.save()
        idleUntil { list.adapter!!.itemCount == 2 }
        assertEquals(12.0, credits().last().rate, 0.0)

        // A third credit on the free plan is refused with a toast. No new dialog opens, so the
        // latest dialog is still the second editor.
        activity.click(R.id.credits_add)
        assertEquals("Доступно с подпиской", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog() === d)
    }

    @Test
    fun overviewTotalsByTypeReordersAndUndoesASwipeDelete() {
        val user = guest()
        credit("Дом", "MORTGAGE", 1_000_000.0)
        credit("Машина", "AUTO", 300_000.0)
        credit("Отпуск", "AUTO", 50_000.0)
        val activity = openList(user)
        val list = activity.findViewById<RecyclerView>(R.id.credits_list)
        // onCreate and onResume each load the list: both must have landed before the drag, or the later one undoes it.
        idleUntil { list.adapter!!.itemCount == 3 && list.childCount == 3 && activity.lifecycleScope.coroutineContext.job.children.none() }
        // 1000000 + 300000 + 50000 = 1350000 owed in all, and the two AUTO credits are merged into
        // one 350000 line.
        assertEquals(CreditFormat.money(1_350_000.0), activity.text(R.id.credits_total_debt))
        assertEquals("Ипотека: ${CreditFormat.money(1_000_000.0)}\nАвтокредит: ${CreditFormat.money(350_000.0)}",
            activity.text(R.id.credits_by_type))

        // The touch helper is found among the list's item decorations, and its callback is read
        // from the private mCallback field. The test can then drive drags and swipes by calling
        // the callback directly.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        fun holder(i: Int) = list.findViewHolderForAdapterPosition(i)!!
        // Moves the third card to the top, and clearView stands for the end of the drag.
        callback.onMove(list, holder(2), holder(0))
        callback.clearView(list, holder(0))
        // Every card is rewritten with its new position once the drag ends.
        idleUntil { credits().map { it.title to it.sortOrder } == listOf("Отпуск" to 0, "Дом" to 1, "Машина" to 2) }

        // Waits for all three cards to be laid out again before swiping the card now in second
        // place.
        idleUntil { list.childCount == 3 }
        // Swiping position 1 deletes the 1000000 credit, so the total drops to the 350000 left.
        callback.onSwiped(holder(1), ItemTouchHelper.LEFT)
        idleUntil { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("Отпуск", "Машина"), credits().map { it.title })
        assertEquals(CreditFormat.money(350_000.0), activity.text(R.id.credits_total_debt))
        // The snackbar's undo action puts the card back at its place in the order.
        idleUntil { activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        idleUntil { list.adapter!!.itemCount == 3 }
        assertEquals(listOf("Отпуск", "Дом", "Машина"), credits().map { it.title })
    }

    @Test
    fun detailStoresAnEarlyRepaymentAndAPaymentSplitAndEstimatesARefinance() {
        val user = guest()
        val c = credit("Ремонт", "CONSUMER", 100_000.0)
        val activity = Robolectric.buildActivity(
            CreditDetailActivity::class.java,
            Intent(context, CreditDetailActivity::class.java).putExtra(UserDto::class.simpleName, user)
                .putExtra(CreditDetailActivity.EXTRA_CREDIT_UUID, c.uuid)
        ).setup().get()
        val schedule = activity.findViewById<RecyclerView>(R.id.detail_schedule)
        idleUntil { schedule.childCount > 0 }
        // The detail screen lists all 12 planned payments of the new credit.
        assertEquals(12, schedule.adapter!!.itemCount)

        // Early repayment on the payment day: the sum entered includes the regular payment.
        activity.click(R.id.detail_early)
        var d = dialog()
        // 5000 is less than the 8884.88 regular payment, so it is refused.
        d.type(R.id.early_amount, "5000")
        d.save()
        assertEquals("Сумма должна быть больше платежа", d.error(R.id.early_amount))
        // 38884.88 is the regular payment plus 30000. The preview updates as the text changes,
        // before any save, and shows the term cut from 12 to 9 months.
        d.type(R.id.early_amount, "38884.88")
        val preview = d.findViewById<TextView>(R.id.early_preview)!!.text.toString()
        assertTrue(preview, preview.contains("Срок: 12 → 9 мес."))
        d.save()
        // After the save the schedule has 9 rows, and only the 30000 beyond the regular payment is
        // stored, in REDUCE_TERM mode.
        idleUntil { schedule.adapter!!.itemCount == 9 }
        val early = runBlocking { repo.getEarlyRepayments("guest", c.uuid) }.single()
        assertEquals(30000.0, early.amount, 0.01)
        assertEquals("REDUCE_TERM", early.mode)

        // A long press on a row overrides how that payment splits into interest and principal.
        schedule.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        d = dialog()
        // An empty interest field blocks the save with the short error mark.
        d.type(R.id.composition_interest, "")
        d.save()
        assertEquals("!", d.error(R.id.composition_interest))
        // Overrides the row at position 1 as 500 interest and 8000 principal. Exactly one override
        // is stored, with the principal as typed.
        d.type(R.id.composition_interest, "500")
        d.type(R.id.composition_principal, "8000")
        d.save()
        idleUntil { runBlocking { repo.getPaymentOverrides("guest", c.uuid) }.size == 1 }
        assertEquals(8000.0, runBlocking { repo.getPaymentOverrides("guest", c.uuid) }.single().principal, 0.0)

        // Refinancing is an estimate only.
        activity.click(R.id.detail_refinance)
        d = dialog()
        // At 6% the estimate starts from the 100000 still owed, and the credit's own rate stays at
        // 12.
        d.type(R.id.refinance_rate, "6")
        val result = d.findViewById<TextView>(R.id.refinance_result)!!.text.toString()
        assertTrue(result, result.startsWith("Остаток: ${CreditFormat.money(100_000.0)}") && result.contains("Выгода за новый срок"))
        assertEquals(12.0, credits().single().rate, 0.0)
    }

    @Test
    fun editingTheReminderSchedulesAnAlarmDaysBeforeTheNextPaymentAtItsHour() {
        val user = guest()
        runBlocking { repo.setActiveNotificationLogin("guest") }
        val c = credit("Ремонт", "CONSUMER", 100_000.0)
        val activity = Robolectric.buildActivity(
            CreditDetailActivity::class.java,
            Intent(context, CreditDetailActivity::class.java).putExtra(UserDto::class.simpleName, user)
                .putExtra(CreditDetailActivity.EXTRA_CREDIT_UUID, c.uuid)
        ).setup().get()
        idleUntil { activity.text(R.id.detail_title) == "Ремонт" }
        activity.click(R.id.detail_edit)
        val d = dialog()
        d.findViewById<SwitchMaterial>(R.id.credit_edit_notify)!!.isChecked = true
        // 40 days is outside the accepted 0…30 range, so the save is refused.
        d.type(R.id.credit_edit_notify_days, "40")
        d.save()
        assertEquals("0…30", d.error(R.id.credit_edit_notify_days))
        // 3 days before the payment, at 9 o'clock, is accepted; the test waits until the stored
        // credit has reminders switched on.
        d.type(R.id.credit_edit_notify_days, "3")
        d.type(R.id.credit_edit_notify_hour, "9")
        d.save()
        idleUntil { credits().single().notifyEnabled }

        // The scheduler is run directly. The next alarm must fire 3 days before the first payment
        // at 09:00 in the system time zone, compared as epoch milliseconds.
        runBlocking { CreditReminderScheduler.reschedule(context) }
        val alarm = shadowOf(context.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        val due = LocalDateTime.of(c.firstPaymentDate.minusDays(3), LocalTime.of(9, 0))
        assertEquals(due.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), alarm.triggerAtMs)
    }
}
