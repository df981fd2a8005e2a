/*
 * Shows a user's warranties in a swipeable list and keeps the warranty reminder settings and
 * schedule in step with every change. onCreate reads the user from the intent and closes the
 * screen early if the user is missing or the subscription lacks warranty access. Otherwise it
 * wires up the reminder switch, the time label, the list and the add button. Each change writes
 * through the repository or ReminderPreferences, then calls WarrantyReminderScheduler.sync, then
 * load to re-read the list. To pick a date, the editor dialog hands over a callback, which is
 * parked until ChangeDateFragment reports back through onComplete.
 */
package ru.pritabex.apprageledger

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial

import java.time.LocalDate

import kotlinx.coroutines.launch

import ru.pritabex.apprageledger.adapter.WarrantyAdapter
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.manager.ReminderPreferences
import ru.pritabex.apprageledger.manager.WarrantyReminderScheduler
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Warranty
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.BetweenDividerDecoration

class WarrantiesActivity : AppCompatActivity(), ChangeDateFragment.OnCompleteListener {
    lateinit var repository: AppRepository
    lateinit var userDto: UserDto
    lateinit var list: RecyclerView
    private lateinit var empty: TextView
    private lateinit var adapter: WarrantyAdapter
    private lateinit var prefs: ReminderPreferences
    private lateinit var reminderSwitch: SwitchMaterial
    private lateinit var reminderTime: TextView
    /**
     * Set by edit when the editor asks for a date, and cleared after one delivery in onComplete;
     * only one request is held, so a newer one replaces an older one.
     */
    private var pendingDateCallback: ((LocalDate) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_warranties)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.warranties_root)) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Adds 16 dp, converted to pixels, on top of each system bar inset; at density 2.0
            // that is 32 px per side.
            val h = (resources.displayMetrics.density * 16f).toInt()
            v.setPadding(bars.left + h, bars.top + h, bars.right + h, bars.bottom + h)
            insets
        }
        @Suppress("DEPRECATION")
        val userFromIntent = intent.getSerializableExtra(UserDto::class.simpleName) as? UserDto
        // Closing here leaves the lateinit fields unset, which is why onResume checks repository
        // before loading.
        if (userFromIntent == null) { finish(); return }
        userDto = userFromIntent
        if (!userDto.subscription.canUseWarranty) {
            Toast.makeText(this, "Доступно с подпиской", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        repository = AppRepository(this)
        prefs = ReminderPreferences(this)
        reminderSwitch = findViewById(R.id.warranty_reminder_enabled)
        reminderTime = findViewById(R.id.warranty_reminder_time)
        // The switch state is set before its listener is attached, so this first assignment does
        // not fire the listener and reschedule reminders.
        renderReminder()
        reminderSwitch.setOnCheckedChangeListener { _, isChecked ->
            prefs.warrantyEnabled = isChecked
            renderReminder()
            // load runs after sync so the adapter gets the new global enabled flag along with the
            // items.
            WarrantyReminderScheduler.sync(this)
            load()
        }
        reminderTime.setOnClickListener { showReminderSettings() }
        list = findViewById(R.id.warranties_list)
        empty = findViewById(R.id.warranties_empty)
        adapter = WarrantyAdapter { warranty -> edit(warranty) }
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.addItemDecoration(BetweenDividerDecoration(this, R.drawable.divider_category))
        findViewById<MaterialButton>(R.id.warranty_add).setOnClickListener { edit(null) }
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val pos = viewHolder.bindingAdapterPosition
                // If the adapter has no warranty at the swiped position, the swipe is ignored.
                val warranty = adapter.getItem(pos) ?: return
                // Swipe right toggles the reminder, swipe left deletes with undo
                if (direction == ItemTouchHelper.RIGHT) {
                    val enabled = !warranty.notifyEnabled
                    lifecycleScope.launch {
                        // The toggled copy is saved before sync, so the scheduler sees the new
                        // notifyEnabled value.
                        repository.saveWarranty(warranty.copy(notifyEnabled = enabled))
                        WarrantyReminderScheduler.sync(this@WarrantiesActivity)
                        load()
                        Snackbar.make(
                            list,
                            if (enabled) "Напоминание включено" else "Напоминание отключено",
                            Snackbar.LENGTH_LONG
                        ).show()
                    }
                    // Ends the right-swipe path so it never falls through to the delete below.
                    return
                }
                lifecycleScope.launch {
                    // The captured warranty id and login are reused by the undo action to restore
                    // the same record, and load rebinds the swiped row.
                    repository.deleteWarranty(warranty.id, userDto.login)
                    load()
                    Snackbar.make(list, "Гарантия удалена", Snackbar.LENGTH_LONG)
                        .setAction("Отменить") {
                            lifecycleScope.launch {
                                repository.restoreWarranty(warranty.id, userDto.login)
                                load()
                            }
                        }
                        .show()
                }
            }
        }).attachToRecyclerView(list)
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so this check skips loading on the paths where
        // onCreate finished early.
        if (::repository.isInitialized) load()
    }

    fun load() {
        lifecycleScope.launch {
            val items = repository.getWarranties(userDto.login)
            // The global enabled flag is passed with the items so the rows can reflect whether
            // reminders are on overall.
            adapter.submit(items, prefs.warrantyEnabled)
            empty.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun renderReminder() {
        reminderSwitch.isChecked = prefs.warrantyEnabled
        // For example, days 3 and hour 9 give "За 3 дн., в 09:00"; the hour is zero-padded to two
        // digits.
        reminderTime.text = "За ${prefs.warrantyDays} дн., в ${"%02d".format(prefs.warrantyHour)}:00"
        reminderTime.isEnabled = prefs.warrantyEnabled
        // While reminders are off, the label is dimmed and cannot be tapped to open the settings.
        reminderTime.alpha = if (prefs.warrantyEnabled) 1f else 0.35f
    }

    private fun showReminderSettings() {
        ReminderSettingsDialog.show(
            this,
            prefs.warrantyDays,
            prefs.warrantyHour
        ) { days, hour ->
            prefs.warrantyDays = days
            // Both values are stored before sync, so rescheduling uses the new lead time and hour.
            prefs.warrantyHour = hour
            renderReminder()
            WarrantyReminderScheduler.sync(this)
            load()
        }
    }

    private fun edit(warranty: Warranty?) {
        WarrantyEditorDialog.show(
            this,
            userDto,
            warranty,
            {
                // Runs after the editor saves, so the schedule and the list pick up the changed
                // warranty.
                WarrantyReminderScheduler.sync(this)
                load()
            }
        ) { initial, callback ->
            pendingDateCallback = callback
            ChangeDateFragment().let {
                it.selectedDate = initial
                it.show(supportFragmentManager, "warranty_date")
            }
        }
    }

    override fun onComplete(day: Int, month: Int, year: Int) {
        // LocalDate.of accepts only months 1 to 12, so the fragment must report a 1-based month or
        // this call throws.
        pendingDateCallback?.invoke(LocalDate.of(year, month, day))
        // Cleared so that a repeated completion cannot feed a date into an editor callback that
        // has already been used.
        pendingDateCallback = null
    }
}
