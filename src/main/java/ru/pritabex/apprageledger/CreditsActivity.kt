/*
 * Shows the user's credits as a list that can be reordered and swiped away, with totals, and acts
 * as the date-picker host for credit editing. onCreate reads the user from the intent and wires
 * the adapter, gestures and buttons, then load() rebuilds every card from the repository using
 * CreditCalculator and each credit's early repayments. Dragging changes only the adapter until the
 * gesture ends, when persistOrder writes all positions back. pickCreditDate stores a callback that
 * onComplete fires once with the chosen date.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.launch

import ru.pritabex.apprageledger.adapter.CreditAdapter
import ru.pritabex.apprageledger.adapter.CreditCardItem
import ru.pritabex.apprageledger.credit.CreditCalculator
import ru.pritabex.apprageledger.credit.CreditDateHost
import ru.pritabex.apprageledger.credit.CreditEditor
import ru.pritabex.apprageledger.credit.CreditFormat
import ru.pritabex.apprageledger.credit.CreditQuickCalc
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.manager.CreditReminderScheduler
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.CreditType
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.BetweenDividerDecoration

import java.time.LocalDate

class CreditsActivity : AppCompatActivity(), CreditDateHost {
    lateinit var repository: AppRepository
    lateinit var userDto: UserDto
    lateinit var list: RecyclerView
    private lateinit var empty: TextView
    private lateinit var adapter: CreditAdapter
    /**
     * Pending date callback between pickCreditDate and onComplete; null when no pick is waiting.
     */
    private var dateCallback: ((LocalDate) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_credits)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.credits_root)) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Adds 16dp on every side on top of the system bar insets; at density 2.75 that is 44
            // px.
            val base = (16 * resources.displayMetrics.density).toInt()
            view.setPadding(bars.left + base, bars.top + base, bars.right + base, bars.bottom + base)
            insets
        }
        // Without a user the screen closes and returns before repository is set, which is why
        // onResume checks isInitialized.
        userDto = intent.getSerializableExtra(UserDto::class.simpleName) as? UserDto ?: run {
            finish(); return
        }
        repository = AppRepository(this)
        list = findViewById(R.id.credits_list)
        empty = findViewById(R.id.credits_empty)
        adapter = CreditAdapter { item ->
            startActivity(Intent(this, CreditDetailActivity::class.java)
                .putExtra(UserDto::class.simpleName, userDto)
                .putExtra("extra_credit_uuid", item.credit.uuid))
        }
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.addItemDecoration(BetweenDividerDecoration(this, R.drawable.divider_category))
        // Vertical drag reorders and a left swipe deletes.
        val callback = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                adapter.move(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
                return true
            }
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val pos = viewHolder.bindingAdapterPosition
                // -1 means the holder is no longer bound to an item, so the swipe is ignored.
                if (pos == -1) return
                // The item is captured before deletion so the undo action can restore it by its
                // id.
                val item = adapter.getItem(pos)
                lifecycleScope.launch {
                    repository.deleteCredit(item.credit.id, userDto.login)
                    // Reminders are resynced after every delete or restore so they follow the
                    // stored credits.
                    CreditReminderScheduler.sync(this@CreditsActivity)
                    load()
                    Snackbar.make(list, "Кредит удалён", Snackbar.LENGTH_LONG).setAction("Отменить") {
                        lifecycleScope.launch { repository.restoreCredit(item.credit.id, userDto.login); CreditReminderScheduler.sync(this@CreditsActivity); load() }
                    }.show()
                }
            }
            // Runs when a drag or swipe gesture ends, so the order is saved once per gesture
            // rather than on every step of onMove.
            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
                persistOrder()
            }
        }
        ItemTouchHelper(callback).attachToRecyclerView(list)
        // The editor gets the current item count and reloads the list through its callback when it
        // finishes.
        findViewById<View>(R.id.credits_add).setOnClickListener { CreditEditor.show(this, userDto, null, adapter.itemCount) { load() } }
        findViewById<View>(R.id.credits_calc).setOnClickListener { CreditQuickCalc.show(this) }
        load()
    }

    /**
     * On first start this repeats the load from onCreate; later it refreshes the list after
     * returning from the detail or editor screens.
     */
    override fun onResume() { super.onResume(); if (::repository.isInitialized) load() }

    private fun persistOrder() {
        // Every credit is rewritten with its adapter index; after dragging the third of three
        // items to the top, all three get positions 0, 1 and 2.
        val ids = (0 until adapter.itemCount).map { adapter.getItem(it).credit.id }
        lifecycleScope.launch { ids.forEachIndexed { index, id -> repository.moveCredit(id, userDto.login, index) } }
    }

    fun load() {
        lifecycleScope.launch {
            // Early repayments are fetched one credit at a time, and each card's remaining debt,
            // monthly payment and next date come from the schedule built with them.
            val credits = repository.getCredits(userDto.login)
            val items = credits.map {
                val early = repository.getEarlyRepayments(userDto.login, it.uuid)
                val schedule = CreditCalculator.buildSchedule(it, early)
                CreditCardItem(
                    it,
                    schedule.remaining,
                    CreditCalculator.nextPaymentDate(it, early),
                    schedule.monthlyPayment
                )
            }
            adapter.submit(items)
            // The empty label and the list are always shown one at a time.
            empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
            list.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.credits_total_debt).text = CreditFormat.money(items.sumOf { it.remaining })
            // Only credits with debt still left count toward the monthly payment
            val payment = items.filter { it.remaining > 0.01 }.sumOf { it.monthlyPayment }
            findViewById<TextView>(R.id.credits_total_payment).text = "Общий платёж: ${CreditFormat.money(payment)}"
            // One line per credit type with positive remaining debt, in the order of
            // CreditType.entries; the text is empty when nothing is owed.
            findViewById<TextView>(R.id.credits_by_type).text = CreditType.entries.mapNotNull { type ->
                val sum = items.filter { it.credit.creditType == type }.sumOf { it.remaining }
                if (sum > 0) "${type.title}: ${CreditFormat.money(sum)}" else null
            }.joinToString("\n")
        }
    }

    override fun pickCreditDate(initial: LocalDate, onPicked: (LocalDate) -> Unit) {
        dateCallback = onPicked
        ChangeDateFragment().apply { selectedDate = initial }.show(supportFragmentManager, "credit_date")
    }

    override fun onComplete(day: Int, month: Int, year: Int) {
        // LocalDate.of takes months 1 to 12, so the fragment's month is passed straight through.
        val picked = LocalDate.of(year, month, day)
        dateCallback?.invoke(picked)
        // The callback is cleared after one use, so a later date result with no new request does
        // nothing.
        dateCallback = null
    }
}
