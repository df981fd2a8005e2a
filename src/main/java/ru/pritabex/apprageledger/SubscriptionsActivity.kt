/*
 * Shows the premium gate, the app's own subscription term and the user's tracked subscriptions,
 * with reminder settings above the list. onCreate checks the passed user, wires the reminder
 * switch, the list adapter and the swipe handler, then syncs the scheduler. Every change follows
 * the same chain: persist the change, call TrackedSubscriptionScheduler.sync, then load to refresh
 * the list. Editing runs through a dialog that borrows ChangeDateFragment for date picking and
 * gets the chosen date back through onComplete.
 */
package ru.pritabex.apprageledger

import android.os.Bundle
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
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.TrackedSubscriptionAdapter
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.manager.ReminderPreferences
import ru.pritabex.apprageledger.manager.TrackedSubscriptionScheduler
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.TrackedSubscription
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.BetweenDividerDecoration

/**
 * Implements ChangeDateFragment.OnCompleteListener so the date picker shown from the editor
 * reports its result back here.
 */
class SubscriptionsActivity : AppCompatActivity(), ChangeDateFragment.OnCompleteListener {
    lateinit var userDto: UserDto
    lateinit var repository: AppRepository
    private lateinit var prefs: ReminderPreferences
    private lateinit var reminderSwitch: SwitchMaterial
    private lateinit var reminderTime: TextView
    /**
     * Holds the editor's date callback between showing ChangeDateFragment and its onComplete, and
     * is cleared after one use.
     */
    private var pendingDateCallback: ((LocalDate) -> Unit)? = null
    lateinit var list: RecyclerView
    private lateinit var empty: TextView
    private lateinit var adapter: TrackedSubscriptionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_subscriptions)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.subscriptions_root)) { v, s ->
            val bars = s.getInsets(WindowInsetsCompat.Type.systemBars())
            // Converts 16dp to pixels and adds it on top of each system bar inset; at density 2.75
            // this gives 44px of extra padding per side.
            val pad = (16 * resources.displayMetrics.density).toInt()
            v.setPadding(bars.left + pad, bars.top + pad, bars.right + pad, bars.bottom + pad)
            // Returns the insets unconsumed so child views still receive them.
            s
        }
        // The user arrives as a Serializable extra keyed by the class's simple name. If it is
        // missing or has the wrong type, the activity finishes, and the return keeps later code
        // from touching uninitialized lateinit fields.
        userDto = intent.getSerializableExtra(UserDto::class.simpleName) as? UserDto ?: run { finish(); return }
        if (!userDto.subscription.canUseTrackedSubscriptions) {
            Toast.makeText(this, "Доступно с подпиской", Toast.LENGTH_SHORT).show()
            finish(); return
        }
        repository = AppRepository(this)
        findViewById<TextView>(R.id.app_subscription_title).text = "ГроссБух PLUS"
        val until = userDto.subscriptionUntil
        val date = until?.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
        // A null end date means no expiry. A past date shows as expired. Today still counts as
        // valid, because isBefore excludes an equal date.
        findViewById<TextView>(R.id.app_subscription_term).text = when {
            until == null -> "Подписка на приложение · Бессрочно"
            until.isBefore(LocalDate.now()) -> "Подписка на приложение · Истекла $date"
            else -> "Подписка на приложение · Действует до $date"
        }
        prefs = ReminderPreferences(this)
        reminderSwitch = findViewById(R.id.subscriptions_reminder_enabled)
        reminderTime = findViewById(R.id.subscriptions_reminder_time)
        // Runs before the listener is attached, so setting the initial checked state does not
        // trigger a write back to prefs.
        renderReminder()

        // The reload is needed because adapter.submit receives the enabled flag along with the
        // items.
        reminderSwitch.setOnCheckedChangeListener { _, checked ->
            prefs.subscriptionEnabled = checked
            renderReminder()
            TrackedSubscriptionScheduler.sync(this)
            load()
        }
        reminderTime.setOnClickListener { showReminderSettings() }

        list = findViewById(R.id.subscriptions_list)
        empty = findViewById(R.id.subscriptions_empty)
        adapter = TrackedSubscriptionAdapter { edit(it) }
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.addItemDecoration(BetweenDividerDecoration(this, R.drawable.divider_category))

        findViewById<MaterialButton>(R.id.subscription_add).setOnClickListener { edit(null) }

        // Swipe right toggles the active state, swipe left deletes
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false
            override fun onSwiped(vh: RecyclerView.ViewHolder, dir: Int) {
                // If the adapter returns no item for the bound position, the swipe is ignored.
                val item = adapter.getItem(vh.bindingAdapterPosition) ?: return
                // A right swipe toggles isActive by saving a copy. Only deactivation offers an
                // undo, which saves the item as active again and repeats the sync-and-load chain.
                if (dir == ItemTouchHelper.RIGHT) {
                    if (!item.isActive) {
                        lifecycleScope.launch {
                            repository.saveTrackedSubscription(item.copy(isActive = true))
                            TrackedSubscriptionScheduler.sync(this@SubscriptionsActivity)
                            load()
                            Snackbar.make(list, "Подписка активирована", Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        lifecycleScope.launch {
                            repository.saveTrackedSubscription(item.copy(isActive = false))
                            TrackedSubscriptionScheduler.sync(this@SubscriptionsActivity)
                            load()
                            Snackbar.make(list, "Подписка деактивирована", Snackbar.LENGTH_LONG)
                                .setAction("Вернуть") { lifecycleScope.launch { repository.saveTrackedSubscription(item.copy(isActive = true)); TrackedSubscriptionScheduler.sync(this@SubscriptionsActivity); load() } }
                                .show()
                        }
                    }
                    return
                }
                // Any direction other than right deletes the item. The id is captured first so the
                // undo can restore that same row for this user's login.
                lifecycleScope.launch {
                    val id = item.id
                    repository.deleteTrackedSubscription(id, userDto.login)
                    TrackedSubscriptionScheduler.sync(this@SubscriptionsActivity)
                    load()
                    Snackbar.make(list, "Подписка удалена", Snackbar.LENGTH_LONG).setAction("Отменить") { lifecycleScope.launch { repository.restoreTrackedSubscription(id, userDto.login); TrackedSubscriptionScheduler.sync(this@SubscriptionsActivity); load() } }.show()
                }
            }
        }).attachToRecyclerView(list)
        // Syncs once at startup so scheduled reminders match the stored subscriptions and
        // preferences.
        TrackedSubscriptionScheduler.sync(this)
    }

    override fun onResume() {
        super.onResume()
        // If onCreate finished early, repository was never assigned, so this guard keeps load from
        // failing on an uninitialized lateinit.
        if (::repository.isInitialized) load()
    }

    fun load() {
        // Runs in lifecycleScope, so the query and the view updates are tied to the activity's
        // lifecycle. The empty-state text shows only when the list is empty.
        lifecycleScope.launch {
            val items = repository.getTrackedSubscriptions(userDto.login)
            adapter.submit(items, prefs.subscriptionEnabled)
            empty.visibility = if (items.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        }
    }

    private fun renderReminder() {
        reminderSwitch.isChecked = prefs.subscriptionEnabled
        // With 3 days and hour 9, this gives "За 3 дн., в 09:00"; %02d zero-pads the hour.
        reminderTime.text = "За ${prefs.subscriptionDays} дн., в ${"%02d".format(prefs.subscriptionHour)}:00"
        reminderTime.isEnabled = prefs.subscriptionEnabled
        // When reminders are off, the time row is disabled and dimmed to 35% opacity.
        reminderTime.alpha = if (prefs.subscriptionEnabled) 1f else 0.35f
    }

    private fun showReminderSettings() {
        // The dialog opens with the current days and hour. Its result is stored in prefs, then
        // runs the same render, sync and load chain as the switch.
        ReminderSettingsDialog.show(this, prefs.subscriptionDays, prefs.subscriptionHour) { days, hour ->
            prefs.subscriptionDays = days
            prefs.subscriptionHour = hour
            renderReminder()
            TrackedSubscriptionScheduler.sync(this)
            load()
        }
    }

    /**
     * A null item opens the editor to create a new entry. The first lambda runs after a save. The
     * second handles date requests by storing the callback and showing the picker preset to the
     * current date.
     */
    private fun edit(item: TrackedSubscription?) {
        TrackedSubscriptionEditorDialog.show(this, userDto, item, {
            TrackedSubscriptionScheduler.sync(this)
            load()
        }) { current, callback ->
            pendingDateCallback = callback
            ChangeDateFragment().apply {
                selectedDate = current
            }.show(supportFragmentManager, "tracked_subscription_date")
        }
    }

    override fun onComplete(day: Int, month: Int, year: Int) {
        // Builds the date from the picker's day, month and year and delivers it once. Clearing the
        // field means a later completion with no pending request does nothing.
        pendingDateCallback?.invoke(LocalDate.of(year, month, day))
        pendingDateCallback = null
    }
}
