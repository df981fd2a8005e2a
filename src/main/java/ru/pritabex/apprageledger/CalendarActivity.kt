/*
 * Drives a calendar screen for one user: it holds the user DTO, the selected date and a view
 * model, and reloads profile, scenario state, day data and cash flows on every resume. While the
 * screen is visible, it watches the default network and calls syncNow(false) when the network
 * comes back after a loss, at most once per five seconds. A result from the subscription screen
 * replaces the held user copy, redraws the header and starts a sync for paid tiers. onStart checks
 * for an expired session before anything else.
 */
package ru.pritabex.apprageledger

import android.app.Activity
import android.net.ConnectivityManager
import android.net.Network
import android.os.SystemClock
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import java.time.LocalDate
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.CashFlowAdapter
import ru.pritabex.apprageledger.adapter.DayAdapter
import ru.pritabex.apprageledger.adapter.MonthAdapter
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.fragments.AccountSelectionDialogFragment
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.fragments.ChangeIdentityDialogFragment
import ru.pritabex.apprageledger.fragments.EditBalanceFragment
import ru.pritabex.apprageledger.manager.SessionManager
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Scenario
import ru.pritabex.apprageledger.viewmodel.CalendarViewModel

/**
 * The activity is the callback target for its dialogs, adapters and navigation drawer, so their
 * selections and edits come back through these interface methods.
 */
class CalendarActivity : AppCompatActivity(), EditBalanceFragment.OnCompleteListener, DayAdapter.OnSelectedDateListener, ChangeDateFragment.OnCompleteListener, NavigationView.OnNavigationItemSelectedListener, AccountSelectionDialogFragment.OnAccountSelectedListener, ChangeIdentityDialogFragment.OnIdentityChangedListener {
    private lateinit var viewModel: CalendarViewModel
    private lateinit var userDto: UserDto
    private lateinit var calendarRecyclerView: RecyclerView
    private var lastSelectedViewHolder: DayAdapter.DayViewHolder? = null

    /**
     * Starts at today and is the date onResume passes to day-data loading and to the month
     * adapter.
     */
    private var selectedDate: LocalDate = LocalDate.now()

    private var listMonths: List<LocalDate>? = null

    private lateinit var drawerLayout: DrawerLayout
    private lateinit var amountOfDay: Button
    private lateinit var textBalance: TextView
    private lateinit var changeAccount: TextView
    private lateinit var navProfileLogin: TextView
    private lateinit var navProfileStatus: TextView
    private lateinit var navProfileSubscription: TextView
    internal lateinit var scenarioBanner: TextView

    private lateinit var cashFlowRecyclerView: RecyclerView
    private lateinit var cashFlowAdapter: CashFlowAdapter

    private val syncLogTag = "CalendarSync"
    /**
     * These timestamps are in milliseconds. lastAutoSyncAt is compared with
     * SystemClock.elapsedRealtime, which wall-clock changes do not affect.
     */
    private var lastDragScrollAt = 0L
    private var backPressedTime = 0L
    private var lastAutoSyncAt = 0L
    /**
     * Only onLost sets this flag. When the callback is registered, onAvailable fires for the
     * current network while the flag is false, so no sync starts until the network has actually
     * been lost and regained.
     */
    private var networkWasLost = false
    private var updateAvailable = false
    private var updateCheckInProgress = false
    private var serverRegistrationRejected = false
    // Последняя ошибка синхронизации
    private var syncError: String? = null
    internal var activeScenario: Scenario? = null
    private var scenarioChangedUuids: Set<String> = emptySet()
    internal lateinit var monthAdapter: MonthAdapter
    private var entitlementChecked = false

    /**
     * The grant result is ignored.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    /**
     * The uri is null when the picker is cancelled, and then nothing is exported.
     */
    private val backupExportLauncher = registerForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri -> if (uri != null) exportBackupTo(uri) }

    private val backupImportLauncher = registerForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> if (uri != null) confirmImportBackup(uri) }

    private val subscriptionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A missing or unknown tier name ends the handler without changing the user or the
                // UI.
                val type = result.data?.getStringExtra("extra_subscription")
                    ?.let { name -> SubscriptionType.values().find { it.name == name } } ?: return@registerForActivityResult
                // LocalDate.parse accepts only ISO yyyy-MM-dd and throws on other text.
                val until = result.data?.getStringExtra("extra_subscription_until")
                    ?.let { LocalDate.parse(it) }
                // copy keeps the other user fields. A FREE tier always gets a null end date, even
                // if one was sent.
                userDto = userDto.copy(
                    subscription = type,
                    subscriptionUntil = if (type == SubscriptionType.FREE) null else until
                )
                if (type == SubscriptionType.FREE) syncError = null
                renderProfileHeader()
                updateScenarioButtonIcon()
                if (type != SubscriptionType.FREE) {
                    lifecycleScope.launch { syncAfterSubscription(this@CalendarActivity) }
                }
            }
        }

    // Автосинхронизация после восстановления сети, не чаще раза в 5 секунд
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // The flag is cleared before the throttle check. Example: the last sync was at 8000 ms and
        // the network returns at 12000 ms; the difference of 4000 is below 5000, so no sync runs,
        // and none will until the network drops again.
        override fun onAvailable(network: Network) {
            if (networkWasLost) {
                networkWasLost = false
                val now = SystemClock.elapsedRealtime()
                if (now - lastAutoSyncAt >= 5000L) {
                    // The stamp is set before syncNow runs, so a second callback arriving soon
                    // after is throttled.
                    lastAutoSyncAt = now
                    syncNow(false)
                }
            }
        }

        override fun onLost(network: Network) {
            networkWasLost = true
        }
    }

    override fun onStart() {
        super.onStart()
        // Сессия истекла — возвращаем на экран входа
        if (SessionManager.shouldExpire(this)) {
            // Returning here skips callback registration. The unregister call in onStop then
            // fails, and runCatching absorbs that failure.
            SessionManager.launchLogin(this)
            finish()
            return
        }
        // NetworkCallback регистрируется, пока Активность видима (снимается в onStop)
        runCatching {
            // runCatching swallows registration errors, such as a missing network-state
            // permission, and the screen then simply has no auto-sync.
            getSystemService(ConnectivityManager::class.java).registerDefaultNetworkCallback(networkCallback)
        }
    }

    override fun onResume() {
        super.onResume()
        // If onResume runs before these fields are set, the whole refresh is skipped.
        if (!::userDto.isInitialized || !::viewModel.isInitialized || !::monthAdapter.isInitialized) return
        refreshEntitlementIfNeeded()
        lifecycleScope.launch {
            // The profile loads first, because the account label and scenario state read it. Day
            // data must load before renderCashFlows draws it.
            viewModel.loadProfile(userDto)
            viewModel.profile.value?.let {
                changeAccount.text = it.lastAccName
            }
            refreshScenarioState()
            viewModel.loadDayData(userDto, selectedDate)
            renderCashFlows()
            monthAdapter.updateData(selectedDate)
        }
    }

    override fun onStop() {
        runCatching {
            // The callback is removed before super.onStop, so no sync starts while the activity is
            // hidden.
            getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(networkCallback)
        }
        super.onStop()
    }

}
