/*
 * Shows and edits the reminder notifications of the login passed in the intent. onCreate checks
 * that login, wires the views and the swipe gestures, and asks NotificationsViewModel to load
 * data. Three coroutines then run: one looks up the subscription, syncs and decides whether
 * reminders may be managed; one renders the view model state; one shows its messages. The master
 * switch goes through the POST_NOTIFICATIONS permission flow, and pendingEnable links the request
 * to its result. Warning banners are refreshed on create, on resume and after each permission
 * result.
 */
package ru.pritabex.apprageledger

import android.Manifest
import android.app.AlarmManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.timepicker.MaterialTimePicker
import com.google.android.material.timepicker.TimeFormat
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.ReminderAdapter
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.entity.Reminder
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.service.SyncService
import ru.pritabex.apprageledger.utils.styleAppDialog
import ru.pritabex.apprageledger.viewmodel.NotificationsViewModel

class NotificationSettingsActivity : AppCompatActivity() {
    private lateinit var viewModel: NotificationsViewModel
    private lateinit var adapter: ReminderAdapter
    private lateinit var enabledSwitch: SwitchMaterial
    private lateinit var emptyView: TextView
    private lateinit var permissionWarning: TextView
    private lateinit var exactWarning: TextView
    private lateinit var login: String
    /**
     * Holds true only between launching the permission request from an enable attempt and the
     * result callback, which always clears it.
     */
    private var pendingEnable = false
    private var currentSubscription: SubscriptionType = SubscriptionType.FREE
    /**
     * Starts true, so add, edit and swipe work until the subscription lookup in onCreate finishes
     * and replaces it with the subscription's own flag.
     */
    private var canManageReminders = true

    /**
     * Registered as a field because result launchers must be registered before the activity
     * starts. A grant enables notifications only if the request came from an enable attempt. A
     * denial forces the switch off, saves the disabled state and explains why. Either way the
     * warnings are refreshed, since the system notification state may have changed.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            if (pendingEnable) {
                viewModel.setEnabled(true)
            }
        } else {
            enabledSwitch.isChecked = false
            viewModel.setEnabled(false)
            Toast.makeText(this, R.string.notifications_permission_warning, Toast.LENGTH_LONG).show()
        }
        pendingEnable = false
        updateWarnings()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_notification_settings)
        // Edge-to-edge drawing puts content behind the system bars, so the root is padded by their
        // insets, and the insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.notifications_root)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // orEmpty turns a missing extra into an empty string, so missing and blank logins both
        // finish here. The return skips all setup below for a finishing activity.
        login = intent.getStringExtra(EXTRA_LOGIN).orEmpty()
        if (login.isBlank()) {
            finish()
            return
        }

        viewModel = ViewModelProvider(this)[NotificationsViewModel::class.java]

        enabledSwitch = findViewById(R.id.notifications_enabled)
        emptyView = findViewById(R.id.notifications_empty)
        permissionWarning = findViewById(R.id.notifications_permission_warning)
        exactWarning = findViewById(R.id.notifications_exact_warning)

        findViewById<ImageButton>(R.id.notifications_back).setOnClickListener { finish() }
        findViewById<FloatingActionButton>(R.id.notifications_add).setOnClickListener {
            if (!canManageReminders) {
                showSubscriptionRequired()
                return@setOnClickListener
            }
            showTimePicker(null)
        }

        permissionWarning.setOnClickListener {
            openNotificationSettings()
        }

        val recycler = findViewById<RecyclerView>(R.id.notifications_list)
        // A tap on a row opens the time picker prefilled with that reminder, unless the
        // subscription forbids managing reminders.
        adapter = ReminderAdapter {
            if (!canManageReminders) {
                showSubscriptionRequired()
            } else {
                showTimePicker(it)
            }
        }
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        // Drag flags are 0 and onMove returns false, so rows can only be swiped, never reordered.
        val swipeCallback = object : ItemTouchHelper.SimpleCallback(
            0,
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The position can be NO_POSITION while the list is being updated, and then the
                // swipe is ignored.
                val position = viewHolder.bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return
                val reminder = adapter.getItem(position)
                if (!canManageReminders) {
                    // Rebinding the row slides it back into place, because nothing is deleted or
                    // toggled.
                    adapter.notifyItemChanged(position)
                    showSubscriptionRequired()
                    return
                }
                // A left swipe deletes the reminder. After the deletion callback, a snackbar shows
                // its time through notifications_time_format and offers an undo that restores the
                // same Reminder object. Any other direction, which here can only be RIGHT, toggles
                // the reminder.
                if (direction == ItemTouchHelper.LEFT) {
                    viewModel.delete(reminder) {
                        val message = "${getString(R.string.notifications_time_format, reminder.hour, reminder.minute)} удалено"
                        Snackbar.make(recycler, message, Snackbar.LENGTH_LONG)
                            .setAction("Отменить") {
                                viewModel.restoreReminder(reminder)
                            }
                            .show()
                    }
                } else {
                    // The new state is the inverse of the value held by the swiped item. For
                    // example, an enabled reminder becomes disabled.
                    val newState = !reminder.enabled
                    viewModel.setReminderEnabled(reminder, newState)
                    val message = if (newState) "Напоминание включено" else "Напоминание отключено"
                    Snackbar.make(recycler, message, Snackbar.LENGTH_SHORT).show()
                }
            }
        }
        val itemTouchHelper = ItemTouchHelper(swipeCallback)
        itemTouchHelper.attachToRecyclerView(recycler)

        enabledSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Only API 33 and newer need the runtime POST_NOTIFICATIONS grant; older versions
                // enable at once.
                if (Build.VERSION.SDK_INT >= 33 &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                    PackageManager.PERMISSION_GRANTED
                ) {
                    // The switch stays off while the permission dialog is open; the launcher
                    // callback does the actual enabling if permission is granted.
                    enabledSwitch.isChecked = false
                    pendingEnable = true
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    return@setOnCheckedChangeListener
                }
                viewModel.setEnabled(true)
            } else {
                viewModel.setEnabled(false)
            }
        }

        // This first load shows local data at once; the coroutine below reloads after a sync.
        viewModel.load(login)

        // A missing user is treated as a FREE subscription.
        lifecycleScope.launch {
            val repo = AppRepository(this@NotificationSettingsActivity)
            var user = repo.getUserByLogin(login)
            currentSubscription = user?.subscription ?: SubscriptionType.FREE

            // Sync runs only for users who are fully registered, not simple-registered and on a
            // paid subscription. For example, a FREE user skips it and keeps the local data.
            if (user != null && !user.simpleReg && user.regComplete &&
                user.subscription != SubscriptionType.FREE
            ) {
                val syncService = SyncService(this@NotificationSettingsActivity)
                syncService.synchronizeData(user.toDto())
                // The user is read again so that the subscription reflects the synced data, and
                // the reminders are reloaded for the same reason.
                user = repo.getUserByLogin(login)
                // If the user is gone after the sync, the subscription found before the sync is
                // kept.
                currentSubscription = user?.subscription ?: currentSubscription
                viewModel.load(login)
            }

            canManageReminders = currentSubscription.canManageNotifications
            // Once the lookup finishes, the add button is explicitly made enabled and fully
            // opaque.
            findViewById<FloatingActionButton>(R.id.notifications_add).apply {
                isEnabled = true
                alpha = 1f
            }
        }

        // Collection stops below STARTED and restarts on the next start, which renders the current
        // state again.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each state first detaches the switch listener and then sets isChecked, so the
                // programmatic update does not call setEnabled back into the view model. It then
                // attaches a listener that routes enabling through enableWithPermission.
                viewModel.state.collect { state ->
                    enabledSwitch.setOnCheckedChangeListener(null)
                    enabledSwitch.isChecked = state.enabled
                    enabledSwitch.isEnabled = true
                    enabledSwitch.setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            enableWithPermission()
                        } else {
                            viewModel.setEnabled(false)
                        }
                    }
                    adapter.submitList(state.reminders)
                    // The empty-list text shows only when there are no reminders.
                    emptyView.visibility = if (state.reminders.isEmpty()) View.VISIBLE else View.GONE
                }
            }
        }

        // One-off view model messages become short toasts, collected only while the screen is
        // started.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.messages.collect { message ->
                    Toast.makeText(this@NotificationSettingsActivity, message, Toast.LENGTH_SHORT).show()
                }
            }
        }

        updateWarnings()
    }

    override fun onResume() {
        super.onResume()
        // The user may have changed notification or exact-alarm access in system settings while
        // away, so the banners are re-evaluated on every return.
        updateWarnings()
    }

    /**
     * Applies the same permission check as the first switch listener, for the listener installed
     * by the state collector.
     */
    private fun enableWithPermission() {
        if (Build.VERSION.SDK_INT >= 33 &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            enabledSwitch.isChecked = false
            pendingEnable = true
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            return
        }
        viewModel.setEnabled(true)
    }

    /**
     * A null reminder means adding, with 12:00 preselected; otherwise the picker edits that
     * reminder starting from its time. The picker always uses the 24-hour format.
     */
    private fun showTimePicker(reminder: Reminder?) {
        val picker = MaterialTimePicker.Builder()
            .setTheme(R.style.AppTimePickerTheme)
            .setTimeFormat(TimeFormat.CLOCK_24H)
            .setHour(reminder?.hour ?: 12)
            .setMinute(reminder?.minute ?: 0)
            .setTitleText(
                if (reminder == null) R.string.notifications_add_title else R.string.notifications_edit_title
            )
            .setPositiveButtonText(R.string.profile_save)
            .setNegativeButtonText(R.string.cancel)
            .build()

        // Hour and minute are read when the user confirms, so they hold the picker's final
        // selection.
        picker.addOnPositiveButtonClickListener {
            val hour = picker.hour
            val minute = picker.minute
            if (reminder == null) {
                viewModel.add(hour, minute)
            } else {
                viewModel.update(reminder, hour, minute)
            }
        }
        picker.show(supportFragmentManager, "reminder_time")
    }

    private fun confirmDelete(reminder: Reminder) {
        val timeText = getString(
            R.string.notifications_time_format,
            reminder.hour,
            reminder.minute
        )
        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.notifications_delete_title)
            .setMessage(getString(R.string.notifications_delete_message, timeText))
            .setPositiveButton(R.string.notifications_delete) { _, _ ->
                viewModel.delete(reminder)
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.show()
        dialog.styleAppDialog()
    }

    private fun showSubscriptionRequired() {
        Toast.makeText(
            this,
            "Доступно с подпиской",
            Toast.LENGTH_SHORT
        ).show()
    }

    private fun updateWarnings() {
        // This checks whether the app's notifications are enabled at system level; the permission
        // banner shows when they are off.
        val notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        permissionWarning.visibility = if (notificationsEnabled) View.GONE else View.VISIBLE

        val alarmManager = ContextCompat.getSystemService(this, AlarmManager::class.java)
        // Exact-alarm access is checked only from API 31; earlier versions count as allowed. A
        // null AlarmManager counts as not allowed.
        val canExact = if (Build.VERSION.SDK_INT >= 31) {
            alarmManager?.canScheduleExactAlarms() == true
        } else {
            true
        }
        exactWarning.visibility = if (canExact) View.GONE else View.VISIBLE
    }

    private fun openNotificationSettings() {
        // Opens the system notification settings page for this app's package.
        val intent = Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName)
        }
        startActivity(intent)
    }

    companion object {
        /**
         * Callers must put a non-blank login under this key, otherwise the screen closes at once.
         */
        const val EXTRA_LOGIN = "notifications_login"
    }
}
