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
import android.content.ClipData
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.DragEvent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.adapter.CashFlowAdapter
import ru.pritabex.apprageledger.adapter.DayAdapter
import ru.pritabex.apprageledger.adapter.MonthAdapter
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.extension.applyFontToAllItems
import ru.pritabex.apprageledger.fragments.AccountSelectionDialogFragment
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.fragments.ChangeIdentityDialogFragment
import ru.pritabex.apprageledger.fragments.EditBalanceFragment
import ru.pritabex.apprageledger.manager.SessionManager
import ru.pritabex.apprageledger.model.dto.BackupData
import ru.pritabex.apprageledger.model.dto.BackupReportDto
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.Profile
import ru.pritabex.apprageledger.model.entity.Scenario
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.security.CredentialStore
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.security.QuickLoginMode
import ru.pritabex.apprageledger.service.ExitSyncScheduler
import ru.pritabex.apprageledger.service.SubscriptionRequiredException
import ru.pritabex.apprageledger.service.api.NetworkException
import ru.pritabex.apprageledger.utils.ApkDownloadNotifier
import ru.pritabex.apprageledger.utils.ApkDownloadRequest
import ru.pritabex.apprageledger.utils.AuthMethodOption
import ru.pritabex.apprageledger.utils.EnvelopeDragShadowBuilder
import ru.pritabex.apprageledger.utils.IdentityValidator
import ru.pritabex.apprageledger.utils.PasswordValidator
import ru.pritabex.apprageledger.utils.canUseBiometric
import ru.pritabex.apprageledger.utils.checkForInternet
import ru.pritabex.apprageledger.utils.getMonths
import ru.pritabex.apprageledger.utils.hideProgressBar
import ru.pritabex.apprageledger.utils.showAuthMethodDialog
import ru.pritabex.apprageledger.utils.showProgressBar
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.showToast
import ru.pritabex.apprageledger.utils.styleAppDialog
import ru.pritabex.apprageledger.viewmodel.CalendarViewModel

/**
 * The activity is the callback target for its dialogs, adapters and navigation drawer, so their
 * selections and edits come back through these interface methods.
 * Several handlers take a View parameter they never read, so the unused-parameter warning is
 * silenced for the whole class.
 */
@Suppress("UNUSED_PARAMETER")
class CalendarActivity : AppCompatActivity(), EditBalanceFragment.OnCompleteListener, DayAdapter.OnSelectedDateListener, ChangeDateFragment.OnCompleteListener, NavigationView.OnNavigationItemSelectedListener, AccountSelectionDialogFragment.OnAccountSelectedListener, ChangeIdentityDialogFragment.OnIdentityChangedListener {
    internal lateinit var viewModel: CalendarViewModel
    internal lateinit var userDto: UserDto
    private lateinit var calendarRecyclerView: RecyclerView
    private var lastSelectedViewHolder: DayAdapter.DayViewHolder? = null

    /**
     * Starts at today and is the date onResume passes to day-data loading and to the month
     * adapter.
     */
    internal var selectedDate: LocalDate = LocalDate.now()

    private lateinit var listMonths: List<LocalDate>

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
                    lifecycleScope.launch { syncAfterSubscription() }
                }
            }
        }

    // Автосинхронизация после восстановления сети, не чаще раза в 5 секунд
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // The flag is cleared before the throttle check. Example: the last sync was at 8000 ms and
        // the network returns at 12000 ms; the difference of 4000 is below 5000, so no sync runs,
        // and none will until the network drops again.
        override fun onAvailable(network: Network) = runOnUiThread {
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

        override fun onLost(network: Network) = runOnUiThread {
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

    /*
     * Hosts the main calendar screen: a horizontally paged month calendar, the cash-flow list for the
     * selected day, the day's balance, the account name and a navigation drawer with a profile header.
     * Everything is built in onCreate, which first checks the session, then reads the selected date
     * and the user from the launching intent, wires views to handler functions, and starts a coroutine
     * that loads categories, profile, day data and accounts through CalendarViewModel before
     * rendering. The class implements several dialog and adapter listener interfaces, so fragments and
     * adapters report results straight back to it. The back button needs two presses within two
     * seconds to leave through SplashActivity with an exit sync.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The session check runs before any layout is set. On expiry the login screen opens and
        // return skips the rest, so none of the lateinit views are ever assigned for this
        // instance.
        if (SessionManager.shouldExpire(this)) {
            SessionManager.launchLogin(this)
            finish()
            return
        }

        enableEdgeToEdge()
        setContentView(R.layout.activity_calendar)

        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.calendar)
        ) { view, insets ->
            applySystemBarInsets(view, insets)
        }

        val addButton = findViewById<ImageButton>(R.id.adding_button)
        // A local copy of the intent's date that shadows the field; it is null when the caller
        // passed no date.
        val selectedDate = IntentCompat.getSerializableExtra(intent, "selectedDate", LocalDate::class.java)

        // Both flags default to false, so a plain launch neither shows the sync message nor starts
        // a sync.
        val showSyncStatus = intent.getBooleanExtra("showSyncStatus", false)
        val syncOnStart = intent.getBooleanExtra("syncOnStart", false)

        // Инициализация ViewModel
        viewModel = ViewModelProvider(this)[CalendarViewModel::class.java]

        // Запуск запроса разрешения уведомления при запуске активити
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices are
            // never prompted. The prompt is also skipped once the permission is granted.
            if (ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.POST_NOTIFICATIONS
            ) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // Falls back to today when the intent carried no date.
        this.selectedDate = selectedDate ?: LocalDate.now()
        // The extra key is the class's simple name. The !! throws a NullPointerException if the
        // caller did not put the user in the intent.
        userDto = IntentCompat.getSerializableExtra(intent, UserDto::class.simpleName, UserDto::class.java)!!

        // Инициализируем список транзакций
        cashFlowRecyclerView = findViewById<RecyclerView>(R.id.list_items)
        // Row taps and long taps are passed to handler functions together with the row's item, and
        // the long press also receives the row view.
        cashFlowAdapter = CashFlowAdapter(
            onEdit = { dto -> onCashFlowClicked(this, dto) },
            onLongPress = { dto, view -> startCashFlowDrag(dto, view) }
        )
        cashFlowRecyclerView.layoutManager = LinearLayoutManager(this)
        cashFlowRecyclerView.adapter = cashFlowAdapter

        // Подключаем ItemTouchHelper к списку
        val helper = helper()
        // Attaches the touch helper to the transaction list so that swipe or drag handling applies
        // to its rows.
        helper.attachToRecyclerView(cashFlowRecyclerView)

        // amountOfDay and the editButton looked up later both come from R.id.edit_button, so they
        // are the same view.
        amountOfDay = findViewById<Button>(R.id.edit_button)
        textBalance = findViewById<TextView>(R.id.balance_of_day)
        changeAccount = findViewById<TextView>(R.id.name_acc)
        scenarioBanner = findViewById<TextView>(R.id.scenario_banner)
        scenarioBanner.setOnClickListener { v -> onScenarioDialogClick(this, v) }
        val scenarioButton = findViewById<ImageButton>(R.id.scenario_button)
        scenarioButton.setOnClickListener { v -> onScenarioButtonClick(this, v) }
        updateScenarioButtonIcon()

        // Загружаем данные при запуске
        lifecycleScope.launch {
            viewModel.loadCategories(userDto.login)
            viewModel.loadProfile(userDto)
            viewModel.profile.value?.let { profile ->
                changeAccount.text = profile.lastAccName
            }
            viewModel.loadDayData(userDto, this@CalendarActivity.selectedDate)
            viewModel.loadAccounts(userDto.login)
            refreshScenarioState()
            renderCashFlows()
        }

        // Настройка RecyclerView с выбором дня и устанавливаем его на текущий день
        calendarRecyclerView = findViewById<RecyclerView>(R.id.calendar_recycler_view)
        // Horizontal orientation puts months side by side. The PagerSnapHelper below then snaps
        // each fling to exactly one month page.
        val layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        calendarRecyclerView.layoutManager = layoutManager

        // Настройка PagerSnapHelper для пролистывания месяцами
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(calendarRecyclerView)

        val onDayBoundCallback: (LocalDate, DayAdapter.DayViewHolder, Boolean) -> Unit =
            { date, holder, isSelected ->
                onDayClicked(addButton, this, date, holder, isSelected)
            }
        listMonths = getMonths()

        // The adapter gets the selected date, the month list and callbacks. Summaries for a month
        // are loaded through the view model with the current user, and taps on dates, accounts and
        // month positions are forwarded to handler functions.
        monthAdapter = MonthAdapter(
            this.selectedDate, listMonths, onDayBoundCallback, calendarRecyclerView,
            this,
            loadMonthSummaries = { month -> viewModel.getMonthSummaries(userDto, month) },
            onCurrentDaySelected = { date -> onSelectedDateChanged(this, date) },
            onCashFlowDrop = { uuid, date -> onCashFlowDropped(this, uuid, date) },
            onDragEdge = { delta -> onCalendarScroll(this, delta) }
        )
        calendarRecyclerView.adapter = monthAdapter
        calendarRecyclerView.setOnDragListener { view, event -> onCalendarDrag(this, view, event) }

        // Прокрутка до месяца выбранной даты
        val currentMonthIndex = listMonths.indexOfFirst {
            it.month == this.selectedDate.month && it.year == this.selectedDate.year
        }
        calendarRecyclerView.scrollToPosition(currentMonthIndex)

        // Кнопка добавления
        addButton.setOnClickListener { v -> onDepositClick(this, v) }

        // Обработчик кнопки изменения баланса
        val editButton = findViewById<Button>(R.id.edit_button)
        editButton.setOnClickListener { v -> onBalanceClick(this, v) }

        // Обработчик выбора счета
        changeAccount.setOnClickListener { v -> onAccountClick(this, v) }

        // Кнопка перевода между счетами
        val transferButton = findViewById<ImageButton>(R.id.transfer_button)
        transferButton.setOnClickListener { v -> onTransferClick(this, v) }

        // Обработчик системной кнопки Назад.
        // Если боковое меню открыто — сначала закрываем его, иначе двойное нажатие
        // «Назад» в течение 2 с открывает SplashActivity с синхронизацией при выходе.
        val backCallback = object : androidx.activity.OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // An open drawer takes priority: that press only closes it and does not count
                // toward the double press. The isInitialized check guards the read of
                // drawerLayout.
                if (::drawerLayout.isInitialized && drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                    return
                }
                // Example: a press at 10000 ms stores 10000. A second press at 11500 ms satisfies
                // 12000 > 11500 and leaves, while one at 12500 ms only shows the toast again.
                if (backPressedTime + 2000 > System.currentTimeMillis()) {
                    val intentToSplash = Intent(this@CalendarActivity, SplashActivity::class.java).apply {
                        // NEW_TASK with CLEAR_TASK removes this activity and its back stack, so
                        // SplashActivity becomes the only screen.
                        flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        putExtra("extra_exit_sync", true)
                        putExtra("extra_login", userDto.login)
                    }
                    startActivity(intentToSplash)
                } else {
                    Toast.makeText(this@CalendarActivity, "Нажмите еще раз для выхода", Toast.LENGTH_SHORT).show()
                }
                // Updated after either branch, so every press restarts the two-second window.
                backPressedTime = System.currentTimeMillis()
            }
        }
        // Tied to this activity's lifecycle, so the dispatcher uses the callback only while the
        // activity is started and drops it on destroy.
        onBackPressedDispatcher.addCallback(this, backCallback)

        // Боковое меню навигации
        drawerLayout = findViewById(R.id.drawer_layout)
        val navigationView = findViewById<NavigationView>(R.id.nav_view)
        // Поля профиля в заголовке меню
        val headerView = navigationView.getHeaderView(0)
        navProfileLogin = headerView.findViewById(R.id.nav_profile_login)
        navProfileStatus = headerView.findViewById(R.id.nav_profile_status)
        navProfileSubscription = headerView.findViewById(R.id.nav_profile_subscription)
        headerView.setOnClickListener { v -> onProfileClick(this, v) }

        navigationView.setNavigationItemSelectedListener(this)
        // Must run after the three header TextViews above are assigned, because rendering writes
        // into them.
        renderProfileHeader()
        navigationView.applyFontToAllItems()

        // Кнопка меню
        findViewById<ImageButton>(R.id.menu_button).setOnClickListener { v -> onMenuClick(this, v) }

        // The null check limits the message to first creation. A recreated activity keeps the same
        // intent extras and would otherwise show it again. Users with simpleReg set never see it.
        if (savedInstanceState == null && showSyncStatus) {
            if (!userDto.simpleReg) {
                val msg = getString(R.string.sync_success)
                showSnackbar(this, msg)
            }
        }

        if (savedInstanceState == null && syncOnStart) {
            if (!userDto.simpleReg) {
                // Синхронизация с задержкой 300 мс
                lifecycleScope.launch {
                    // The short delay postpones the sync briefly after startup. Because
                    // lifecycleScope owns the coroutine, the sync is cancelled if the activity is
                    // destroyed first.
                    kotlinx.coroutines.delay(300)
                    syncNow(showErrors = true, notifySuccess = true)
                }
            }
        }

        // Проверка новой версии
        checkForUpdate()
    }

    /*
     * Runs the calendar screen and keeps its shared state: the selected date, the highlighted day
     * cell, the current user and the update-check flags. Most private handlers take the activity as a
     * parameter and forward to its own methods. Cash-flow drag and drop works in two parts. The
     * dragged item's uuid travels in the ClipData. The calendar's drag handler then scrolls near the
     * edges and, on drop, resolves a date from the month adapter. The update check runs on the IO
     * dispatcher and shows or hides the update button on the main thread. Picking an account updates
     * the profile before the day data and views are refreshed.
     */
    // Pads the view by the system bar insets and returns the insets unconsumed, so child views
    // still receive them.
    private fun applySystemBarInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return insets
    }

    private fun onCashFlowClicked(activity: CalendarActivity, cashFlow: CashFlowDto) {
        activity.openCashFlowEditor(cashFlow)
    }

    private fun startCashFlowDrag(cashFlow: CashFlowDto, view: View): Boolean {
        // onCalendarDrag reads the uuid back from item 0 of this clip. The DTO itself goes along
        // as local state, and flags of 0 request no cross-app drag.
        val clipData = ClipData.newPlainText("cash_flow_uuid", cashFlow.uuid)
        view.startDragAndDrop(
            clipData,
            EnvelopeDragShadowBuilder(view),
            cashFlow,
            0
        )
        return true
    }

    private fun onScenarioDialogClick(activity: CalendarActivity, view: View) {
        activity.showScenarioDialog()
    }

    private fun onScenarioButtonClick(activity: CalendarActivity, view: View) {
        activity.onScenarioClick()
    }

    private fun onDayClicked(
        button: ImageButton,
        activity: CalendarActivity,
        clickedDate: LocalDate,
        viewHolder: DayAdapter.DayViewHolder,
        isFutureMonth: Boolean
    ) {
        // A cell from a later month only delegates to the button's own click handling and does not
        // change the selection.
        if (isFutureMonth) {
            button.performClick()
        } else {
            // The date is stored and the cash flows refreshed before any repaint. The new cell is
            // then painted green, and the old one is whitened only if it is a different holder, so
            // clicking the same cell again leaves it green.
            activity.selectedDate = clickedDate
            activity.updateCashFlowAdapter(clickedDate)
            viewHolder.dayCell.setBackgroundResource(R.drawable.background_partial_green)
            if (activity.lastSelectedViewHolder != viewHolder) {
                activity.lastSelectedViewHolder?.dayCell?.setBackgroundResource(R.drawable.background_partial_white)
            }
            activity.lastSelectedViewHolder = viewHolder
        }
    }

    private fun onSelectedDateChanged(activity: CalendarActivity, newDate: LocalDate) {
        activity.selectedDate = newDate
    }

    private fun onCashFlowDropped(activity: CalendarActivity, uuid: String, date: LocalDate) {
        activity.moveCashFlowToDate(uuid, date)
    }

    private fun onCalendarScroll(activity: CalendarActivity, delta: Int) {
        activity.scrollCalendarBy(delta)
    }

    private fun onCalendarDrag(activity: CalendarActivity, view: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_LOCATION -> {
                // Scroll the calendar while the drag is near its left or right edge
                val edgePx = 14f * activity.resources.displayMetrics.density
                // The right band is wider than the left. At density 2.0 the bands are 28px and
                // 36px, so on a 1080px-wide view the calendar scrolls back for x < 28 and forward
                // for x > 1044. Every location event inside a band scrolls again.
                val rightEdgePx = 18f * activity.resources.displayMetrics.density
                when {
                    event.x < edgePx -> {
                        activity.scrollCalendarBy(-1)
                    }
                    event.x > view.width - rightEdgePx -> {
                        activity.scrollCalendarBy(1)
                    }
                }
            }

            DragEvent.ACTION_DROP -> {
                activity.lastDragScrollAt = 0L
                // This is null when the drop carries no clip data or the first item has no text.
                // Blank or null ids are ignored.
                val uuid = event.clipData?.getItemAt(0)?.text?.toString()
                // dateAt maps the drop point to a day. A null result, meaning the drop landed
                // outside any date, cancels the move.
                val targetDate = activity.monthAdapter.dateAt(event.x, event.y)
                if (!uuid.isNullOrBlank() && targetDate != null) {
                    activity.moveCashFlowToDate(uuid, targetDate)
                }
            }

            DragEvent.ACTION_DRAG_ENDED -> {
                activity.lastDragScrollAt = 0L
            }
        }
        // Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
        // subscribed to the rest of the drag. Without that, ACTION_DROP would never arrive.
        return true
    }

    private fun onDepositClick(activity: CalendarActivity, view: View) {
        val modifyCashFlowIntent = Intent(activity, CashFlowActivity::class.java)
        modifyCashFlowIntent.putExtra(UserDto::class.simpleName, activity.userDto)
        // Extras are keyed by class simple name. The new CashFlowDto is created for the selected
        // date, and buttonName carries the deposit label.
        modifyCashFlowIntent.putExtra(CashFlowDto::class.simpleName, CashFlowDto(activity.selectedDate))
        modifyCashFlowIntent.putExtra("buttonName", activity.resources.getString(R.string.deposit))
        activity.startActivity(modifyCashFlowIntent)
    }

    private fun onBalanceClick(activity: CalendarActivity, view: View) {
        EditBalanceFragment().show(activity.supportFragmentManager, "editBalance")
    }


    private fun onAccountClick(activity: CalendarActivity, view: View) {
        val dialog = AccountSelectionDialogFragment.newInstance(activity.userDto.login)
        dialog.show(activity.supportFragmentManager, "accountSelection")
    }

    private fun onTransferClick(activity: CalendarActivity, view: View) {
        val transferIntent = Intent(activity, TransferActivity::class.java)
        transferIntent.putExtra(UserDto::class.simpleName, activity.userDto)
        transferIntent.putExtra("selectedDate", activity.selectedDate)
        // This is null while the profile has not loaded, and then the extra is stored as null.
        val fromGuid = activity.viewModel.profile.value?.lastAccGuid
        transferIntent.putExtra("extra_from_account_id", fromGuid)
        activity.startActivity(transferIntent)
    }

    private fun onProfileClick(activity: CalendarActivity, view: View) {
        activity.showProfileDialog()
    }

    private fun onMenuClick(activity: CalendarActivity, view: View) {
        activity.drawerLayout.openDrawer(GravityCompat.START)
    }

    // If a check is already running, the call returns at once. runCatching turns any exception
    // from isUpdateAvailable into a failure result, which hides the button instead of crashing.
    private fun checkForUpdate(showOffer: Boolean = false) {
        if (updateCheckInProgress) return
        updateCheckInProgress = true
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    isUpdateAvailable()
                }
            }
            // The flag is cleared on both success and failure, so a later call can check again.
            updateCheckInProgress = false
            val button = findViewById<ImageButton>(R.id.update_button)
            result.onSuccess { available ->
                updateAvailable = available
                button.apply {
                    if (available) {
                        visibility = View.VISIBLE
                        imageTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                this@CalendarActivity,
                                R.color.soft_red
                            )
                        )
                        // The button only starts the download. The dialog in showUpdateOffer leads
                        // to the same downloadUpdate.
                        setOnClickListener { downloadUpdate() }
                        if (showOffer) showUpdateOffer()
                    } else {
                        visibility = View.GONE
                    }
                }
            }.onFailure {
                button.visibility = View.GONE
            }
        }
    }

    private fun showUpdateOffer() {
        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.update_available)
            .setMessage(R.string.update_offer_message)
            .setPositiveButton(R.string.update_download) { _, _ -> downloadUpdate() }
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.show()
        // styleAppDialog is called only after show().
        dialog.styleAppDialog()
    }

    private fun downloadUpdate() {
        // Enqueueing, the notification and the toast run in that order. If any step throws, the
        // remaining steps are skipped and a failure toast appears, using the exception message or
        // a fixed fallback text when the message is null.
        runCatching {
            ApkDownloadRequest.enqueue(this)
            ApkDownloadNotifier.show(this)
            showToast(this, getString(R.string.update_download_started))
        }.onFailure { err ->
            showToast(
                this, getString(R.string.update_download_failed) +
                    ": " + (err.message ?: "неизвестная ошибка")
            )
        }
    }

    // Nothing happens if the profile has not loaded yet.
    override fun onAccountSelected(account: Account) {
        lifecycleScope.launch {
            val currentProfile = viewModel.profile.value ?: return@launch

            // The steps run one after another in a single coroutine. The profile is saved with the
            // new account before the day data reloads, and the cash-flow list and month grid are
            // redrawn last.
            viewModel.updateProfile(currentProfile.toEntity(), account)
            changeAccount.text = account.label
            viewModel.loadDayData(userDto, selectedDate)
            renderCashFlows()
            monthAdapter.updateData(selectedDate)
        }
    }

    /*
     * Hosts the calendar screen and its navigation drawer. Each drawer item opens another screen and
     * passes the current user DTO as an extra, keyed by the class's simple name; some items first
     * check subscription flags. Day data is loaded through CalendarViewModel before the cash flows are
     * redrawn, and selectedDate keeps a slower load from drawing over a newer one. userDto is shared
     * state that a subscription refresh can replace, so every later navigation passes the refreshed
     * copy.
     */
    /**
     * Always returns true, marking every item as handled, including ids no branch matches.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.nav_cat -> {
                val profile = viewModel.profile.value
                // While the view model has not yet produced a profile, the user gets a message
                // instead of an intent carrying a null extra.
                if (profile == null) {
                    showSnackbar(this, "Профиль ещё загружается. Попробуйте снова")
                } else {
                    val intent = Intent(this, CategoryStatsActivity::class.java).apply {
                        // The receiving screen must read these extras with the same simple-name
                        // keys.
                        putExtra(Profile::class.simpleName, profile)
                        putExtra(UserDto::class.simpleName, userDto)
                    }
                    startActivity(intent)
                }
            }

            R.id.nav_cash_back -> {
                val intent = Intent(this, CashBackActivity::class.java)
                intent.putExtra(UserDto::class.simpleName, userDto)
                startActivity(intent)
            }

            R.id.nav_subscriptions -> {
                // Сначала подтягиваем актуальную подписку с бэкенда, затем проверяем доступ.
                lifecycleScope.launch {
                    val repo = AppRepository(this@CalendarActivity)
                    // getOrNull turns a failed request into null, so a network error falls back to
                    // the user already held here.
                    val backendActive = repo.getEntitlement().getOrNull()
                    // applyEntitlement runs only when the backend returned a value, and its result
                    // replaces the DTO and refreshes the header.
                    val updatedUser = backendActive?.let { repo.applyEntitlement(userDto.login, it) }
                    if (updatedUser != null) {
                        userDto = updatedUser.toDto()
                        renderProfileHeader()
                    }
                    // Checks the refreshed flags when the refresh succeeded and the previous flags
                    // otherwise.
                    if (userDto.subscription.canUseTrackedSubscriptions) {
                        val intent = Intent(this@CalendarActivity, SubscriptionsActivity::class.java).apply {
                            putExtra(UserDto::class.simpleName, userDto)
                        }
                        startActivity(intent)
                    } else {
                        android.widget.Toast.makeText(
                            this@CalendarActivity,
                            "Доступно с подпиской", android.widget.Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }

            R.id.nav_warranties -> {
                // Гейт по подписке: раздел гарантий доступен только при canUseWarranty.
                if (userDto.subscription.canUseWarranty) {
                    val intent = Intent(this, WarrantiesActivity::class.java).apply {
                        putExtra(UserDto::class.simpleName, userDto)
                    }
                    startActivity(intent)
                } else {
                    android.widget.Toast.makeText(
                        this,
                        "Доступно с подпиской", android.widget.Toast.LENGTH_SHORT,
                    ).show()
                }
            }

            R.id.nav_challenges -> {
                val intent = Intent(this, ChallengesActivity::class.java)
                intent.putExtra(UserDto::class.simpleName, userDto)
                startActivity(intent)
            }

            R.id.nav_credits -> {
                val intent = Intent(this, CreditsActivity::class.java)
                intent.putExtra(UserDto::class.simpleName, userDto)
                startActivity(intent)
            }

            R.id.nav_payments -> {
                val intent = Intent(this, PaymentsActivity::class.java)
                intent.putExtra(UserDto::class.simpleName, userDto)
                startActivity(intent)
            }

            R.id.nav_years -> {
                showSnackbar(this, "Раздел еще в разработке")
            }

            R.id.nav_subscribe -> {
                val intent = Intent(this, SubscriptionActivity::class.java)
                intent.putExtra(UserDto::class.simpleName, userDto)
                // Started through subscriptionLauncher rather than startActivity, so an OK result
                // comes back to the callback that redraws the profile header.
                subscriptionLauncher.launch(intent)
            }

            R.id.nav_notif -> {
                val intent = Intent(this, NotificationSettingsActivity::class.java)
                // Passes only the login, under a plain string key, instead of the whole DTO.
                intent.putExtra("notifications_login", userDto.login)
                startActivity(intent)
            }

            R.id.nav_security -> showSecurityDialog()

            R.id.nav_documents -> {
                startActivity(Intent(this, DocumentsActivity::class.java))
            }

            R.id.nav_logout -> logout()
        }
        // Runs right away for every branch, so the drawer closes while the subscriptions coroutine
        // may still be waiting on the backend.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    // Перезагружает данные дня и перерисовывает движения средств.
    suspend fun updateAmountOfDay(localDate: LocalDate) {
        // Must be called from a coroutine. Unlike updateCashFlowAdapter it does not compare
        // against selectedDate and always redraws after loading.
        viewModel.loadDayData(userDto, localDate)
        renderCashFlows()
    }

    fun updateCashFlowAdapter(localDate: LocalDate) {
        // Set before the launch, so a later selection overwrites it. For example, if the 5th is
        // chosen and then the 6th, and the 5th finishes loading last, selectedDate is already the
        // 6th and the 5th is not drawn.
        selectedDate = localDate

        // Загружаем данные дня в фоне; отрисовываем, только если дата всё ещё выбрана
        lifecycleScope.launch {
            viewModel.loadDayData(userDto, localDate)

            if (selectedDate == localDate) {
                renderCashFlows()
            }
        }
    }

    // Прокрутка календаря на одну страницу вбок, не чаще раза в 750 мс.
    private fun scrollCalendarBy(dir: Int) {
        val now = SystemClock.elapsedRealtime()
        // Example: with the last scroll at 10000 ms, a call at 10500 ms is ignored because 500 is
        // under 750, while a call at 10800 ms goes through.
        if (now - lastDragScrollAt < 750) return
        lastDragScrollAt = now
        // dir multiplies the full view width, so a width of 1080 with dir -1 scrolls 1080 px back,
        // one page.
        calendarRecyclerView.smoothScrollBy(dir * calendarRecyclerView.width, 0)
    }

    /*
     * Calendar screen of the ledger. It shows the cash flows of a selected day, opens the matching
     * editor for an entry, moves entries to another date and runs a what-if scenario mode that only
     * paid subscriptions can use. List data comes from CalendarViewModel, while moves and scenario
     * changes go through a fresh AppRepository inside lifecycleScope coroutines. The lateinit fields
     * (view model, userDto, views and adapters) must be set before any method here runs. The exception
     * is refreshScenarioState, which checks whether the cash flow adapter exists yet.
     */
    private fun moveCashFlowToDate(uuid: String, target: LocalDate) {
        lifecycleScope.launch {
            // The entry is looked up in the view model's current list, not the database. An
            // unknown uuid, or a target equal to the entry's own date, ends here with no
            // repository call and no snackbar.
            val dto = viewModel.cashFlows.value.firstOrNull { it.uuid == uuid } ?: return@launch
            if (dto.date == target) return@launch

            val repo = AppRepository(this@CalendarActivity)
            val result = repo.moveCashFlowToDate(uuid, target)

            result.onSuccess {
                // The date is set before both adapters refresh, so the list and the month view
                // show the same target day.
                selectedDate = target
                updateCashFlowAdapter(selectedDate)
                monthAdapter.updateData(selectedDate)
                showSnackbar(
                    this@CalendarActivity,
                    "Перемещено на ${target.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))}"
                )
            }.onFailure { error ->
                showSnackbar(
                    this@CalendarActivity,
                    error.message ?: "Не удалось переместить РиД"
                )
            }
        }
    }

    /**
     * Reads a one-time snapshot of three view model values and does not observe them, so it must
     * be called again after they change.
     */
    fun renderCashFlows() {
        cashFlowAdapter.submitList(viewModel.cashFlows.value, viewModel.currency.value)
        amountOfDay.text = viewModel.amountOfDay.value
        textBalance.text = viewModel.balanceText.value
    }

    private fun openCashFlowEditor(cashFlowDto: CashFlowDto) {
        // Branch order matters. A non-null transferId always opens TransferActivity, even when
        // uuidGroup is set. Only after that does a missing group mean a one-off entry and a
        // present group mean a repeating series.
        val intent = when {
            cashFlowDto.transferId != null -> Intent(this, TransferActivity::class.java).apply {
                putExtra("extra_transfer_id", cashFlowDto.transferId)
                putExtra("extra_series_id", cashFlowDto.uuidGroup)
                putExtra("selectedDate", cashFlowDto.date)
            }
            cashFlowDto.uuidGroup.isNullOrBlank() -> Intent(this, CashFlowActivity::class.java)
            else -> Intent(this, CashFlowRepeatActivity::class.java)
        }

        // Extras are keyed by class simple names, so the receiving activities must read them with
        // the same keys.
        intent.putExtra(UserDto::class.simpleName, userDto)
        // Transfers are identified by ids only. Other entries carry the whole dto.
        if (cashFlowDto.transferId == null) {
            intent.putExtra(CashFlowDto::class.simpleName, cashFlowDto)
        }
        intent.putExtra("buttonName", resources.getString(R.string.change))
        startActivity(intent)
    }

    private fun refreshScenarioState() {
        lifecycleScope.launch {
            val repo = AppRepository(this@CalendarActivity)
            val login = userDto.login
            activeScenario = repo.getActiveScenario(login)
            scenarioBanner.isVisible = activeScenario != null
            // The text is set every time; only the visibility changes with activeScenario.
            scenarioBanner.text = getString(R.string.scenario_active)

            val scenario = activeScenario
            scenarioChangedUuids = if (scenario != null) {
                repo.getScenarioChangedUuids(scenario.uuid, login) ?: emptySet()
            } else {
                emptySet()
            }
            // This coroutine can finish before the adapter is created. In that case the uuids stay
            // only in scenarioChangedUuids.
            if (::cashFlowAdapter.isInitialized) {
                cashFlowAdapter.setScenarioUuids(scenarioChangedUuids)
            }
        }
    }

    private fun updateScenarioButtonIcon() {
        val scenarioBtn = findViewById<ImageButton>(R.id.scenario_button)
        scenarioBtn.setImageResource(
            if (userDto.subscription == SubscriptionType.FREE) R.drawable.ic_what_if_blocked
            else R.drawable.ic_what_if
        )
    }

    private fun onScenarioClick() {
        // The subscription is checked before the scenario state, so free users never reach either
        // dialog.
        if (userDto.subscription == SubscriptionType.FREE) {
            showSnackbar(this, "Доступно с подпиской")
            return
        }
        if (activeScenario != null) {
            showScenarioDialog()
        } else {
            showScenarioStartDialog()
        }
    }

    private fun showScenarioStartDialog() {
        val dlg = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.scenario_start_title)
            .setMessage(R.string.scenario_start_message)
            .setPositiveButton(R.string.scenario_start) { _, _ ->
                lifecycleScope.launch {
                    AppRepository(this@CalendarActivity).startScenario(userDto.login)
                    // The refresh is called only after startScenario returns, so it reads the
                    // newly started scenario.
                    refreshScenarioState()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
        dlg.show()
        // The styling is applied after show(), once the dialog and its buttons exist.
        dlg.styleAppDialog()
    }

    private fun showScenarioDialog() {
        // Save calls commitScenario and discard calls discardScenario. Stay only closes the dialog
        // and leaves the scenario active.
        val dlg = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.scenario_exit_title)
            .setMessage(R.string.scenario_exit_message)
            .setPositiveButton(R.string.scenario_save) { _, _ -> commitScenario() }
            .setNeutralButton(R.string.scenario_discard) { _, _ -> discardScenario() }
            .setNegativeButton(R.string.scenario_stay, null)
            .create()
        dlg.show()
        dlg.styleAppDialog()
    }


    /*
     * Shows a calendar of cash flows for one user and lets the user end a scenario, which is a pending
     * set of changes, by saving or discarding it. Both paths ask the repository to end the scenario by
     * its uuid. On success they clear the shared scenario state (active scenario, changed uuids,
     * adapter highlights, banner). They then reload the selected day through the view model and
     * refresh the cash-flow list and month grid. On failure they only show a snackbar.
     */
    // Makes the active scenario's changes permanent, then reloads the selected day
    private fun commitScenario() {
        val scenario = activeScenario ?: return
        lifecycleScope.launch {
            // A new repository is built for each call, inside the coroutine tied to this
            // activity's lifecycle.
            val repo = AppRepository(this@CalendarActivity)
            // State is reset only inside onSuccess, so after a failed save the scenario stays
            // active and the banner stays visible.
            repo.commitScenario(scenario.uuid)
                .onSuccess {
                    activeScenario = null
                    scenarioChangedUuids = emptySet()
                    cashFlowAdapter.setScenarioUuids(emptySet())
                    scenarioBanner.visibility = View.GONE
                    showToast(this@CalendarActivity, getString(R.string.scenario_saved))
                    // Runs after the scenario state is cleared, so the reload and redraw no longer
                    // mark scenario entries.
                    viewModel.loadDayData(userDto, selectedDate)
                    renderCashFlows()
                    monthAdapter.updateData(selectedDate)
                }
                .onFailure { showSnackbar(this@CalendarActivity, it.message ?: "Не удалось сохранить") }
        }
    }

    // Drops the active scenario's changes, then reloads the selected day
    private fun discardScenario() {
        val scenario = activeScenario ?: return
        lifecycleScope.launch {
            val repo = AppRepository(this@CalendarActivity)
            // As with saving, a failed cancel leaves the scenario state and banner untouched.
            repo.cancelScenario(scenario.uuid)
                .onSuccess {
                    activeScenario = null
                    scenarioChangedUuids = emptySet()
                    cashFlowAdapter.setScenarioUuids(emptySet())
                    scenarioBanner.visibility = View.GONE
                    showToast(this@CalendarActivity, getString(R.string.scenario_discarded))
                    viewModel.loadDayData(userDto, selectedDate)
                    renderCashFlows()
                    monthAdapter.updateData(selectedDate)
                }
                .onFailure { showSnackbar(this@CalendarActivity, it.message ?: "Не удалось отменить") }
        }
    }


    /*
     * Runs the calendar screen's server sync: syncNow first checks for a pending restore, active
     * scenario mode and a free subscription, then starts a coroutine that calls viewModel.syncData. On
     * success it reloads the user from AppRepository and redraws the profile header, day data, cash
     * flows and month grid for selectedDate. On failure it records either syncError or
     * serverRegistrationRejected before renderProfileHeader runs. userDto, viewModel and monthAdapter
     * are lateinit and must be assigned before syncNow runs.
     */
    /**
     * Синхронизирует текущее состояние с сервером и обновляет UI.
     *
     * @param showErrors показывать спиннер и сообщения об ошибках.
     * @param notifySuccess показать сообщение об успешной синхронизации.
     */
    internal fun syncNow(showErrors: Boolean, notifySuccess: Boolean = false) {
        // Checked before the other guards, and the dialog appears even when showErrors is false.
        if (userDto.restorePending) {
            showPendingRestoreDialog()
            return
        }
        if (activeScenario != null) {
            if (showErrors) {
                showSnackbar(this, "Сначала выйдите из режима «Если»")
            }
            return
        }
        if (userDto.subscription == SubscriptionType.FREE) {
            if (showErrors) {
                showSnackbar(this, getString(R.string.sync_plus_required))
            }
            return
        }
        // Every guard has passed, so only from this point does a network call happen.
        lifecycleScope.launch {
            // Looked up even for silent syncs, but only shown and hidden when showErrors is true.
            val increment = findViewById<ProgressBar>(R.id.progress_bar_calendar)

            // Спиннер показываем не меньше 500 мс.
            val startedAt = SystemClock.elapsedRealtime()
            if (showErrors) {
                if (::drawerLayout.isInitialized) {
                    drawerLayout.closeDrawer(
                        GravityCompat.START
                    )
                }

                showProgressBar(increment, window)
                increment.bringToFront()
            }

            try {
                viewModel.syncData(userDto)
                    .onSuccess {
                        // The sync may have changed the stored user, so it is read again by login;
                        // if no row is found, the old userDto is kept.
                        userDto = AppRepository(this@CalendarActivity).getUserByLogin(userDto.login)?.toDto() ?: userDto
                        updateScenarioButtonIcon()

                        // Профиль уже на сервере — регистрация завершена.
                        if (!userDto.simpleReg) userDto.regComplete = true
                        // Both error states are cleared before the header is redrawn.
                        serverRegistrationRejected = false
                        syncError = null
                        renderProfileHeader()

                        // The day data is reloaded with the refreshed userDto before cash flows
                        // and the month grid are redrawn.
                        viewModel.loadDayData(userDto, selectedDate)
                        renderCashFlows()
                        monthAdapter.updateData(selectedDate)

                        if (notifySuccess) {
                            showSnackbar(this@CalendarActivity, getString(R.string.sync_success))
                        }

                        if (showErrors) {
                            // The update offer is only made after syncs that show feedback.
                            checkForUpdate(showOffer = true)
                        }
                    }
                    .onFailure { error ->
                        when (error) {
                            is SubscriptionRequiredException -> {
                                // Falls back to the generic subscription string when the exception
                                // has no message.
                                val message = error.message ?: getString(R.string.sync_plus_required)
                                syncError = message
                                renderProfileHeader()
                                if (showErrors) {
                                    showSyncBlockedDialog(message)
                                }
                            }
                            else -> {
                                // A NetworkException with code 409 and message "X" gives "X". A
                                // blank message or any other code gives null, which sends the
                                // error to the generic branch below.
                                val planMessage = (error as? NetworkException)
                                    ?.takeIf { it.code in listOf(402, 403, 409) }
                                    ?.message
                                    ?.takeIf(String::isNotBlank)
                                if (planMessage != null) {
                                    syncError = planMessage
                                    renderProfileHeader()
                                    if (showErrors) showSyncBlockedDialog(planMessage)
                                } else {
                                    Log.e(syncLogTag, "sync failed", error)
                                    // A rejection is only considered while regComplete is false,
                                    // so after registration every unmatched failure becomes the
                                    // generic sync error.
                                    val rejected = !userDto.regComplete && isRegistrationRejected(error)
                                    if (rejected) {
                                        serverRegistrationRejected = true
                                        // The rejection is carried by serverRegistrationRejected
                                        // alone, so any stale sync error is dropped.
                                        syncError = null
                                    } else {
                                        syncError = getString(R.string.profile_sync_error)
                                    }
                                    renderProfileHeader()
                                    if (showErrors) {
                                        if (rejected) {
                                            showSnackbar(this@CalendarActivity, getString(R.string.profile_rejected))
                                        } else {
                                            showSnackbar(this@CalendarActivity, getString(R.string.sync_failed_generic))
                                        }
                                    }
                                }
                            }
                        }
                    }
            } finally {
                // Runs after both outcomes, and also if syncData throws instead of returning a
                // failure.
                if (showErrors) {
                    val elapsed = SystemClock.elapsedRealtime() - startedAt
                    // When 500 ms or more have already passed, the spinner is hidden at once.
                    if (elapsed < 500) {
                        kotlinx.coroutines.delay(500 - elapsed)
                    }
                    hideProgressBar(increment, window)
                }
            }
        }
    }

    /**
     * Returns true for any 4xx code, or else when the message contains one of the listed
     * fragments, ignoring case; a null message becomes empty and matches nothing.
     */
    private fun isRegistrationRejected(error: Throwable): Boolean {
        val code = (error as? NetworkException)?.code
        // For example, code 422 returns true here, while code 500 falls through to the message
        // check.
        if (code != null && code in 400..499) return true

        val message = error.message.orEmpty()
        return message.contains("уже существует", ignoreCase = true) ||
            message.contains("Неверные данные", ignoreCase = true) ||
            message.contains("Некоррект", ignoreCase = true)
    }


    /*
     * Shows the signed-in user's state in the navigation drawer header and in a profile dialog, and
     * runs JSON backup export and import through the system document picker. The fields userDto,
     * syncError and serverRegistrationRejected feed both the header text and the dialog message.
     * activeScenario blocks any backup work while it is set. Export goes from the backup menu to the
     * create-document launcher and then to exportBackupTo. Import goes from the backup menu to the
     * open-document launcher, then to a confirmation dialog, then to importBackupFrom.
     */
    /**
     * Header views are bound elsewhere; until that happens this returns without changing anything,
     * so it can be called early without risk.
     */
    private fun renderProfileHeader() {
        // Шапка навигации ещё не создана
        if (!::navProfileLogin.isInitialized) return
        val identity = if (userDto.simpleReg) getString(R.string.profile_guest) else userDto.login
        // The second part is the creator label or the subscription's display name; a guest gets
        // the guest label followed by one of those.
        navProfileLogin.text = identity + " · " + if (userDto.isCreator) {
            getString(R.string.profile_creator)
        } else {
            userDto.subscription.displayName
        }

        navProfileSubscription.visibility = View.GONE

        // Логика статусов:
        val statusText = when {
            userDto.simpleReg -> getString(R.string.profile_guest)
            serverRegistrationRejected -> getString(R.string.profile_rejected)
            syncError != null -> getString(R.string.profile_sync_error)
            userDto.subscription == SubscriptionType.FREE -> getString(R.string.profile_local)
            userDto.regComplete -> getString(R.string.profile_synced)
            else -> getString(R.string.profile_local)
        }
        navProfileStatus.text = statusText
    }

    private fun showProfileDialog() {
        // The branches follow the same order as the header's status, so the dialog message always
        // matches the status line.
        val message = when {
            userDto.simpleReg -> getString(R.string.profile_guest_message)
            serverRegistrationRejected -> getString(R.string.profile_rejected_message, userDto.login)
            syncError != null -> getString(R.string.profile_sync_error_message, syncError)
            userDto.subscription == SubscriptionType.FREE -> getString(R.string.profile_plus_local_message, userDto.login)
            userDto.regComplete -> getString(R.string.profile_synced_message, userDto.login)
            else -> getString(R.string.profile_local_message, userDto.login)
        }

        val dialogView = layoutInflater.inflate(R.layout.dialog_profile, null)
        dialogView.findViewById<TextView>(R.id.profile_message).text = message
        // The dialog is created but not shown yet, so the button listeners below can capture it
        // and dismiss it before acting.
        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.profile_title)
            .setView(dialogView)
            .create()

        // Кнопка Бэкапа: ВСЕГДА ВИДНА
        dialogView.findViewById<TextView>(R.id.profile_backup_button).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                dialog.dismiss()
                showBackupMenu()
            }
        }

        dialogView.findViewById<TextView>(R.id.profile_sync_button).apply {
            visibility = if (userDto.simpleReg) View.GONE else View.VISIBLE
            setOnClickListener {
                dialog.dismiss()
                syncNow(true)
            }
        }
        dialogView.findViewById<TextView>(R.id.profile_identity_button).apply {
            // Identity can only be changed by a user who is not a guest and whose registration is
            // not complete.
            visibility = if (userDto.simpleReg || userDto.regComplete) View.GONE else View.VISIBLE
            setOnClickListener {
                dialog.dismiss()
                ChangeIdentityDialogFragment.newInstance(userDto.login)
                    .show(supportFragmentManager, "change_identity")
            }
        }

        // Styling and width are applied only after show. The width is the screen width minus 24dp
        // on each side; for example, at density 2.75 px24 is 66, so a 1080px screen gives a width
        // of 948px.
        dialog.show()
        dialog.styleAppDialog()
        val px24 = (24f * resources.displayMetrics.density).toInt()
        dialog.window?.setLayout(resources.displayMetrics.widthPixels - px24 * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun showBackupMenu() {
        if (activeScenario != null) {
            showSnackbar(this, "Сначала выйдите из режима «Если»")
            return
        }
        MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.backup_title)
            .setItems(arrayOf(getString(R.string.backup_export), getString(R.string.backup_import))) { _, which ->
                when (which) {
                    // which is the index in the items array: 0 is export, 1 is import.
                    // LocalDate.now() prints as yyyy-MM-dd, so each suggested file name carries
                    // the current date.
                    0 -> backupExportLauncher.launch("grossbuh-backup-${LocalDate.now()}.json")
                    1 -> backupImportLauncher.launch(arrayOf("application/json", "text/plain", "*/*"))
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show().styleAppDialog()
    }

    private fun exportBackupTo(uri: Uri) {
        // Building and writing run on Dispatchers.IO. The toast and snackbar run back on
        // lifecycleScope's main dispatcher, and the job is cancelled if the activity is destroyed.
        lifecycleScope.launch {
            try {
                val backupJson = withContext(Dispatchers.IO) { exportBackupJson() }
                withContext(Dispatchers.IO) { writeBackup(uri, backupJson) }
                showToast(this@CalendarActivity, getString(R.string.backup_export_success))
            } catch (e: Exception) {
                // Any exception from building or writing becomes a snackbar, with fallback text
                // when the exception has no message.
                showSnackbar(this@CalendarActivity, getString(R.string.backup_error, e.message ?: "неизвестная ошибка"))
            }
        }
    }

    private fun confirmImportBackup(uri: Uri) {
        // This check repeats the one in the backup menu because the picker result comes back
        // later.
        if (activeScenario != null) {
            showSnackbar(this, "Сначала выйдите из режима «Если»")
            return
        }
        MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.backup_import_confirm_title)
            .setMessage(R.string.backup_import_confirm_message)
            .setPositiveButton(R.string.backup_import_confirm) { _, _ -> importBackupFrom(uri) }
            .setNegativeButton(R.string.cancel, null)
            .show().styleAppDialog()
    }

    private fun importBackupFrom(uri: Uri) {
        val progress = findViewById<ProgressBar>(R.id.progress_bar_calendar)
        // The progress bar is looked up here and passed to runBackupImport together with the
        // activity and the uri.
        lifecycleScope.launch { runImportBackup(progress, uri) }
    }


    /*
     * Restores a user's backup and then refreshes the calendar screen. A local restore imports backup
     * JSON through AppRepository. In beta mode it records the restore as pending and keeps the JSON;
     * otherwise it clears both. A server restore first fetches a preview report and shows it in a
     * dialog, and applies it with the preview's token only after the user confirms. Both server calls
     * make sure an access token is usable first. Every successful path ends in reloadAfterBackup,
     * which reloads data through the view model and redraws.
     */
    internal suspend fun localRestore(json: String, betaRestore: Boolean) {
        val repository = AppRepository(this)
        repository.importBackup(userDto.login, json)
            .onSuccess { count ->
                if (betaRestore) {
                    // The pending flag and the saved JSON are written together, so the flag always
                    // has a payload to go with it.
                    repository.setRestorePending(userDto.login, true)
                    repository.savePendingRestore(userDto.login, json)
                    userDto = userDto.copy(restorePending = true)
                } else {
                    // A normal restore clears both the flag and any saved JSON, so no older
                    // pending payload is left behind.
                    repository.setRestorePending(userDto.login, false)
                    repository.clearPendingRestore(userDto.login)
                    userDto = userDto.copy(restorePending = false)
                }
                // The screen is reloaded before the toast, which reports the imported count
                // supplied by importBackup.
                reloadAfterBackup()
                showToast(this, getString(R.string.backup_import_success, count))
                if (betaRestore) {
                    showSnackbar(this, getString(R.string.backup_pending_local))
                }
            }
            .onFailure { error ->
                showSnackbar(this, getString(R.string.backup_error, error.message ?: "неизвестная ошибка"))
            }
    }

    internal fun showBackupPreview(preview: BackupReportDto, onApply: () -> Unit) {
        // Each line is "updated/total" plus a skipped count, for example "3/5, пропущено 2".
        // Warnings follow a blank line, and trim removes the newline after the last bullet.
        val message = buildString {
            append("Счета: обновлено ${preview.accountsUpdated}/${preview.accountsTotal}, пропущено ${preview.accountsSkipped}\n")
            append("Серии: обновлено ${preview.seriesUpdated}/${preview.seriesTotal}, пропущено ${preview.seriesSkipped}\n")
            append("РиД: добавлено ${preview.cashFlowsAdded}, обновлено ${preview.cashFlowsUpdated}, пропущено ${preview.cashFlowsSkipped}\n")
            append("Категории: обновлено ${preview.categoriesUpdated}/${preview.categoriesTotal}, пропущено ${preview.categoriesSkipped}\n")
            append("Напоминания: обновлено ${preview.remindersUpdated}/${preview.remindersTotal}, пропущено ${preview.remindersSkipped}")
            if (preview.warnings.isNotEmpty()) {
                append("\n\n")
                preview.warnings.forEach { warning ->
                    append("• ").append(warning).append("\n")
                }
            }
        }.trim()

        // Only the positive button runs onApply; the negative button just dismisses the dialog.
        styleAppDialog(
            MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
                .setTitle(R.string.backup_preview_title)
                .setMessage(message)
                .setPositiveButton(R.string.backup_apply) { _, _ -> onApply() }
                .setNegativeButton(R.string.cancel, null)
                .show()
        )
    }

    private fun previewPendingRestore(json: String, prevBackup: BackupData) {
        val progressBar : ProgressBar = findViewById(R.id.progress_bar_calendar)
        // The preview, its dialog and the apply step run in PreviewPendingRestore.kt.
        lifecycleScope.launch {
            previewPendingRestore(progressBar, this@CalendarActivity, prevBackup, json)
        }
    }

    internal fun applyServerRestore(json: String, preview: BackupData, previewToken: String) {
        val progressBar : ProgressBar = findViewById(R.id.progress_bar_calendar)
        // Applies with the preview's token, pulls the merged data back and reloads (ApplyServerRestore.kt).
        lifecycleScope.launch {
            applyServerRestore(progressBar, previewToken, preview)
        }
    }

    // Logs in again with the stored credentials when the access token can't be refreshed
    internal suspend fun ensureBackupToken(repository: AppRepository) {
        // A successful refresh skips the login.
        if (repository.ensureFreshAccessToken()) {
            return
        }
        // If the user is not stored locally, the method returns without logging in.
        val user = repository.getUserByLogin(userDto.login) ?: return
        // Uses the stored login and hash; an exception is discarded, so callers never fail here.
        runCatching { repository.login(user.login, user.hash) }
    }

    internal fun reloadAfterBackup() {
        lifecycleScope.launch {
            viewModel.loadProfile(userDto)
            // The account label is updated only when a profile has been loaded.
            viewModel.profile.value?.let { profile ->
                changeAccount.text = profile.lastAccName
            }
            // Day data is loaded for the selected date before the cash flows are rendered from it.
            viewModel.loadDayData(userDto, selectedDate)
            viewModel.loadAccounts(userDto.login)
            renderCashFlows()
            monthAdapter.updateData(selectedDate)
            renderProfileHeader()
        }
    }

    /*
     * Presents the account and security dialogs of the calendar screen and routes each choice to
     * storage or the backend. A pending restore is offered only to paid users: its JSON is parsed and
     * handed to a preview, while free users are sent to the subscription screen instead. The security
     * sheet builds its action rows at runtime. From there, picking a quick-login mode flows into
     * applyAuthMethod, which may open the PIN dialog first. Password and email changes run only after
     * checkBackendAvailable passes. userDto and subscriptionLauncher must both be assigned before
     * these dialogs are used.
     */
    private fun showPendingRestoreDialog() {
        // Free users never reach the stored backup: they get an offer to subscribe, and the method
        // returns right after showing it.
        if (userDto.subscription == SubscriptionType.FREE) {
            styleAppDialog(
                MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
                    .setTitle(R.string.backup_title)
                    .setMessage(R.string.backup_pending_local)
                    .setPositiveButton(R.string.sync_blocked_action) { _, _ ->
                        subscriptionLauncher.launch(
                            Intent(this, SubscriptionActivity::class.java).putExtra(
                                UserDto::class.simpleName,
                                userDto
                            )
                        )
                    }
                    .setNegativeButton(R.string.cancel, null).show()
            )
            return
        }
        val repo = AppRepository(this)
        // The pending backup is stored as raw JSON keyed by the user's login.
        val json = repo.pendingRestore(userDto.login)
        if (json.isNullOrBlank()) {
            showToast(this, getString(R.string.backup_no_pending)); return
        }
        // Malformed JSON becomes null instead of throwing, so a corrupt backup shows the same "no
        // pending" toast as an absent one.
        val data = runCatching {
            GrossBuhApp.gson.fromJson(json, BackupData::class.java)
        }.getOrNull()
        if (data == null) {
            showToast(this, getString(R.string.backup_no_pending)); return
        }
        // Both the raw JSON and the parsed BackupData go to the preview, which lets it show the
        // data without parsing again.
        styleAppDialog(
            MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
                .setTitle(R.string.backup_title)
                .setMessage(R.string.backup_pending_paid)
                .setPositiveButton(R.string.backup_apply) { _, _ ->
                    // Не применяем бэкап вслепую: сперва показываем предпросмотр.
                    previewPendingRestore(json, data)
                }
                .setNegativeButton(R.string.cancel, null).show()
        )
    }

    private fun showSecurityDialog() {
        val sheetView = layoutInflater.inflate(R.layout.dialog_security, null)
        val actions = sheetView.findViewById<LinearLayout>(R.id.security_actions)
        // Holds the current QuickLoginMode despite its name. The auth-method row's label is built
        // from it once, when the sheet opens.
        val guardEnabled = AuthPreferences.get(this)

        addSecurityAction(
            actions,
            R.drawable.icon_login,
            getString(R.string.security_auth_method, authMethodLabel(guardEnabled))
        ) {
            showQuickLoginChooser()
        }
        addSecurityAction(actions, R.drawable.icon_pass, getString(R.string.security_change_password)) {
            // Password and email changes need the backend, so they are gated by
            // checkBackendAvailable. Changing the auth method and deleting the account are not
            // gated here.
            if (checkBackendAvailable()) showChangePasswordDialog()
        }
        addSecurityAction(actions, R.drawable.icon_email, getString(R.string.security_change_email)) {
            if (checkBackendAvailable()) showChangeEmailDialog()
        }
        addSecurityAction(
            actions,
            R.drawable.icon_remove_done,
            getString(R.string.security_delete_account),
            destructive = true
        ) {
            showDeleteAccountDialog()
        }

        val dialog = AlertDialog.Builder(this, R.style.AccountDialogTheme)
            .setView(sheetView)
            .create()
        // A transparent window background lets the inflated layout's own background and shape show
        // instead of the default dialog frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    private fun addSecurityAction(
        container: LinearLayout,
        iconRes: Int,
        title: String,
        destructive: Boolean = false,
        onClick: () -> Unit
    ) {
        // Passing the container with attachToRoot false gives the row the container's layout
        // params without attaching it. addView below attaches it, so rows appear in the order the
        // calls are made.
        val row = layoutInflater.inflate(R.layout.item_security_action, container, false)
        row.findViewById<ImageView>(R.id.security_icon).setImageResource(iconRes)
        row.findViewById<TextView>(R.id.security_title).apply {
            text = title
            // Destructive actions, such as account deletion, are tinted soft red to set them
            // apart.
            if (destructive) setTextColor(ContextCompat.getColor(this@CalendarActivity, R.color.soft_red))
        }
        row.setOnClickListener { onClick() }
        container.addView(row)
    }

    private fun authMethodLabel(mode: QuickLoginMode): String = when (mode) {
        QuickLoginMode.QUICK -> getString(R.string.quick_login_quick)
        // A device may lose biometric support after the mode was saved. In that case the label
        // reports biometrics as unavailable rather than naming the stored mode.
        QuickLoginMode.BIOMETRIC -> if (canUseBiometric(this)) {
            getString(R.string.quick_login_biometric)
        } else {
            getString(R.string.security_auth_biometric_unavailable)
        }
        QuickLoginMode.PIN -> getString(R.string.quick_login_pin)
        QuickLoginMode.PASSWORD -> getString(R.string.quick_login_password)
    }

    // Выбор способа быстрого входа; биометрия предлагается только если доступна.
    private fun showQuickLoginChooser() {
        val current = AuthPreferences.get(this)
        val options = mutableListOf(
            AuthMethodOption(
                mode = QuickLoginMode.QUICK,
                title = getString(R.string.quick_login_quick),
                subtitle = getString(R.string.quick_login_quick_desc),
                iconRes = R.drawable.icon_sync
            ),
            AuthMethodOption(
                mode = QuickLoginMode.PIN,
                title = getString(R.string.quick_login_pin),
                subtitle = getString(R.string.quick_login_pin_desc),
                iconRes = R.drawable.icon_pass
            ),
            AuthMethodOption(
                mode = QuickLoginMode.PASSWORD,
                title = getString(R.string.quick_login_password),
                subtitle = getString(R.string.quick_login_password_desc),
                iconRes = R.drawable.icon_login
            )
        )
        // Inserting at index 1 gives the order QUICK, BIOMETRIC, PIN, PASSWORD. Without biometrics
        // the order is QUICK, PIN, PASSWORD.
        if (canUseBiometric(this)) {
            options.add(
                1,
                AuthMethodOption(
                    mode = QuickLoginMode.BIOMETRIC,
                    title = getString(R.string.quick_login_biometric),
                    subtitle = getString(R.string.quick_login_biometric_desc),
                    iconRes = R.drawable.icon_fingerprint_grey
                )
            )
        }

        showAuthMethodDialog(
            activity = this,
            title = getString(R.string.security_auth_title),
            message = getString(R.string.quick_login_setup_message),
            options = options,
            selectedMode = current,
            extraActionLabel = if (current == QuickLoginMode.PIN && PinManager.isSet(this)) {
                getString(R.string.security_change_pin)
            } else {
                null
            },
            onExtraAction = {
                showChangePinDialog()
            },
            onSave = { chosen -> applyAuthMethod(chosen) }
        )
    }

    // Применяет новый способ быстрого входа. При переходе на способ без PIN
    // сохранённый PIN стирается. Режим сохраняется только когда способ готов.
    private fun applyAuthMethod(newMode: QuickLoginMode) {
        when (newMode) {
            QuickLoginMode.QUICK, QuickLoginMode.PASSWORD -> {
                PinManager.clear(this)
                AuthPreferences.set(this, newMode)
                showToast(this, getString(R.string.security_auth_saved))
            }
            QuickLoginMode.BIOMETRIC -> {
                // Availability is checked again even though the chooser lists biometrics only when
                // available. On failure nothing is stored and any existing PIN is kept.
                if (!canUseBiometric(this)) {
                    showToast(this, getString(R.string.security_auth_biometric_unavailable))
                    return
                }
                PinManager.clear(this)
                AuthPreferences.set(this, newMode)
                showToast(this, getString(R.string.security_auth_saved))
            }
            QuickLoginMode.PIN -> {
                // Choosing PIN never clears the stored PIN, unlike the other three modes.
                if (PinManager.isSet(this)) {
                    // PIN уже задан — сохраняем только режим.
                    AuthPreferences.set(this, newMode)
                    showToast(this, getString(R.string.security_auth_saved))
                } else {
                    // PIN ещё не задан — сначала просим его задать.
                    showChangePinDialog()
                }
            }
        }
    }

    private fun checkBackendAvailable(): Boolean {
        // Both conditions are required: a connection, and a stored session whose access token is
        // not null or blank. Either failing shows the same snackbar.
        if (!checkForInternet(this) || CredentialStore.get(this)?.accessToken.isNullOrBlank()) {
            showSnackbar(this, getString(R.string.security_requires_backend))
            return false
        }
        return true
    }


    /*
     * Hosts the ledger's calendar screen and handles its account and security actions: switching
     * accounts, changing password, e-mail, PIN or login, and deleting the account. Each change dialog
     * checks its fields on the UI thread, then launches a coroutine on lifecycleScope that calls the
     * matching CalendarViewModel method and folds the returned Result. On success, userDto is replaced
     * with the user the view model returns, so later calls read the updated login and flags. On
     * failure, a snackbar shows the error message, or a fixed fallback text when the message is null.
     * The fields selectedDate, viewModel and userDto are lateinit, so they must be set before any of
     * these handlers run.
     */
    private var loadingCanDismiss: Boolean = false

    private fun showChangePasswordDialog() {
        // Inflated with a null parent because the dialog builder attaches the view itself.
        val view = layoutInflater.inflate(R.layout.dialog_change_password, null)
        val passwordLayout = view.findViewById<TextInputLayout>(R.id.current_password_layout)
        val newPasswordLayout = view.findViewById<TextInputLayout>(R.id.new_password_layout)
        val confirmLayout = view.findViewById<TextInputLayout>(R.id.confirm_password_layout)
        val passwordField = view.findViewById<TextInputEditText>(R.id.current_password)
        val newPasswordField = view.findViewById<TextInputEditText>(R.id.new_password)
        val confirmField = view.findViewById<TextInputEditText>(R.id.confirm_password)

        // The positive button gets a null listener here. The real listener is set in the show
        // listener, so a failed check does not close the dialog.
        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.security_change_password)
            .setView(view)
            .setPositiveButton(R.string.profile_save, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.setOnShowListener {
            // getButton only returns the button once the dialog is shown, which is why this is
            // wired inside setOnShowListener.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val password = passwordField.text?.toString().orEmpty()
                val newPassword = newPasswordField.text?.toString().orEmpty()
                val confirmPassword = confirmField.text?.toString().orEmpty()
                // All three errors are set before the combined check below, so every bad field is
                // marked at once rather than one per tap.
                passwordLayout.error = if (password.isBlank()) getString(R.string.password) else null
                newPasswordLayout.error = PasswordValidator.validate(newPassword)
                // Compared even when the new password failed validation, so a mismatch is reported
                // at the same time.
                confirmLayout.error = if (newPassword != confirmPassword) {
                    getString(R.string.security_passwords_mismatch)
                } else {
                    null
                }
                if (passwordLayout.error != null || newPasswordLayout.error != null || confirmLayout.error != null) {
                    return@setOnClickListener
                }
                lifecycleScope.launch {
                    applyPasswordChange(password, newPassword, dialog)
                }
            }
        }
        dialog.show()
        dialog.styleAppDialog()
    }


    private fun showChangeEmailDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_change_email, null)
        val emailLayout = view.findViewById<TextInputLayout>(R.id.email_layout)
        val emailField = view.findViewById<TextInputEditText>(R.id.email)
        // Prefilled with the current e-mail, or empty if there is none.
        emailField.setText(userDto.email.orEmpty())

        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.security_change_email)
            .setView(view)
            .setPositiveButton(R.string.profile_save, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // An empty field clears the e-mail
                val email = emailField.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }
                // Receives null when the field is empty, so clearing the address still goes
                // through validation before the call.
                emailLayout.error = IdentityValidator.validateEmail(email)
                if (emailLayout.error != null) return@setOnClickListener
                lifecycleScope.launch {
                    changeEmailAndNotify(this@CalendarActivity, email, dialog)
                }
            }
        }
        dialog.show()
        dialog.styleAppDialog()
    }


    private fun showChangePinDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_change_pin, null)
        val currentLayout = view.findViewById<TextInputLayout>(R.id.current_pin_layout)
        val newLayout = view.findViewById<TextInputLayout>(R.id.new_pin_layout)
        val confirmLayout = view.findViewById<TextInputLayout>(R.id.confirm_pin_layout)
        val currentField = view.findViewById<TextInputEditText>(R.id.current_pin)
        val newField = view.findViewById<TextInputEditText>(R.id.new_pin)
        val confirmField = view.findViewById<TextInputEditText>(R.id.confirm_pin)
        // Read once when the dialog opens. The same flag decides both whether the current-PIN
        // field is visible and whether it must be filled.
        val hasPin = PinManager.isSet(this)
        currentLayout.visibility = if (hasPin) View.VISIBLE else View.GONE

        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.security_change_pin)
            .setView(view)
            .setPositiveButton(R.string.profile_save, null)
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val currentPin = currentField.text?.toString().orEmpty()
                val newPin = newField.text?.toString().orEmpty()
                val confirmPin = confirmField.text?.toString().orEmpty()
                // With no PIN set, the field is hidden and never flagged. For example, hasPin
                // false with an empty field gives a null error.
                currentLayout.error = if (hasPin && currentPin.isBlank()) getString(R.string.password) else null
                // The PIN must be exactly five digits
                newLayout.error = if (newPin.matches(Regex("^\\d{5}$"))) {
                    null
                } else {
                    getString(R.string.security_pin_invalid)
                }
                confirmLayout.error = if (newPin != confirmPin) {
                    getString(R.string.security_pins_mismatch)
                } else {
                    null
                }
                if (currentLayout.error != null || newLayout.error != null || confirmLayout.error != null) {
                    return@setOnClickListener
                }
                lifecycleScope.launch {
                    applyPinChange(currentPin, newPin, dialog)
                }
            }
        }
        dialog.show()
        dialog.styleAppDialog()
    }


    private fun showDeleteAccountDialog() {
        // Only a regComplete of exactly true counts as a server account. Both null and false lead
        // to local deletion, which also picks the message text shown.
        val serverDelete = userDto.regComplete == true
        // For a server account, no dialog opens when checkBackendAvailable returns false.
        if (serverDelete && !checkBackendAvailable()) return
        val message = if (serverDelete) {
            getString(R.string.security_delete_message_server)
        } else {
            getString(R.string.security_delete_message_local)
        }
        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.security_delete_title)
            .setMessage(message)
            .setPositiveButton(R.string.security_delete_confirm) { _, _ -> deleteAccount(serverDelete) }
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.show()
        dialog.styleAppDialog()
    }

    /**
     * On success, it leaves for the login screen. On failure, it stays on this screen and shows
     * the error.
     */
    private fun deleteAccount(serverDelete: Boolean) {
        lifecycleScope.launch {
            val result = viewModel.deleteAccount(userDto.login, serverDelete)
            result.fold(
                onSuccess = {
                    showToast(this@CalendarActivity, getString(R.string.security_delete_success))
                    goToLogin()
                },
                onFailure = {
                    showSnackbar(
                        this@CalendarActivity, getString(
                            R.string.security_operation_failed,
                            it.message ?: "неизвестная ошибка"
                        )
                    )
                }
            )
        }
    }

    private fun goToLogin() {
        // Runs the session logout before starting the login screen.
        SessionManager.onManualLogout(this)
        startActivity(Intent(this, LoginActivity::class.java).apply {
            // NEW_TASK together with CLEAR_TASK starts the login screen in a fresh task, so Back
            // cannot return to this screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
        // Also finishes every activity below this one in the same affinity.
        finishAffinity()
    }

    /**
     * Sends the current login, the new login and the unchanged e-mail. Success resets the
     * registration and sync error state, reloads profile and day data for the new identity,
     * redraws, and starts a non-manual sync.
     */
    override fun onIdentityChanged(login: String) {
        lifecycleScope.launch {
            viewModel.changeIdentity(userDto.login, login, userDto.email).fold(
                onSuccess = { updatedUser ->
                    userDto = updatedUser.toDto()
                    serverRegistrationRejected = false
                    syncError = null
                    renderProfileHeader()
                    viewModel.loadProfile(userDto)
                    viewModel.loadDayData(userDto, selectedDate)
                    renderCashFlows()
                    showToast(this@CalendarActivity, getString(R.string.profile_identity_changed))
                    syncNow(false)
                },
                onFailure = { error ->
                    showSnackbar(
                        this@CalendarActivity, getString(
                            R.string.profile_identity_error,
                            error.message ?: "неизвестная ошибка"
                        )
                    )
                }
            )
        }
    }

    /*
     * Shows a scrollable calendar of months with a list of cash-flow entries for the chosen date, and
     * takes results from the balance, date, account and identity dialogs and the navigation drawer
     * through the listener interfaces it implements. Logout goes from a confirmation dialog to
     * performLogout, which hands control to runLogoutSync; after a failed sync, showLogoutSyncFailed
     * offers finishLogout, which ends the session and restarts the app at LoginActivity in a fresh
     * task. Swiping a cash-flow row left deletes it with an undo snackbar, and swiping right completes
     * it, with transfers and plain rows going to separate coroutine helpers. The subscription state in
     * userDto is re-read once per instance, and returning from the subscription screen starts a
     * forced, silent sync.
     */
    private fun logout() {
        if (activeScenario != null) {
            showSnackbar(this, "Сначала выйдите из режима «Если»")
            return
        }
        // For example, a user who is registered, not simpleReg and not on FREE gets the server
        // message; an unfinished registration, a simpleReg user or a FREE user gets the local one.
        val message = when {
            !userDto.regComplete -> getString(R.string.logout_message_local)
            userDto.simpleReg || userDto.subscription == SubscriptionType.FREE ->
                getString(R.string.logout_message_local)
            else -> getString(R.string.logout_message_server)
        }
        MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.logout_title)
            .setMessage(message)
            .setPositiveButton(R.string.logout_confirm) { _, _ -> performLogout() }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .apply { show(); styleAppDialog(this) }
    }

    // Cancels the scheduled exit sync, then runs the logout sync in the background.
    private fun performLogout() {
        ExitSyncScheduler.cancel(applicationContext, userDto.login)
        val progress = findViewById<ProgressBar>(R.id.progress_bar_calendar)
        // The coroutine runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // before runLogoutSync finishes.
        lifecycleScope.launch {
            performLogout(progress, this@CalendarActivity)
        }
    }

    /**
     * Internal visibility lets other code in the module, outside this class, show this dialog.
     */
    internal fun showLogoutSyncFailed() {
        MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.logout_sync_failed_title)
            .setMessage(R.string.logout_sync_failed_message)
            .setPositiveButton(R.string.logout_without_delete) { _, _ ->
                finishLogout(clearData = false)
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .apply { show(); styleAppDialog(this) }
    }

    // With clearData = false the stored credentials, PIN and auth preferences are removed
    // before returning to the login screen.
    internal fun finishLogout(clearData: Boolean = true) {
        // With the default true this block is skipped and only SessionManager.onManualLogout runs
        // before navigation.
        if (!clearData) {
            CredentialStore.clear(this)
            PinManager.clear(this)
            AuthPreferences.clear(this)
        }
        SessionManager.onManualLogout(this)
        val intent = Intent(this, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK discards the back stack so Back cannot return here, and
        // finishAffinity also finishes the other activities of this task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finishAffinity()
    }

    override fun onComplete(day: Int, month: Int, year: Int) {
        // LocalDate.of throws DateTimeException for an impossible date such as day 31 of month 2.
        // Given 15, 3, 2024, the search finds the first list entry in March 2024.
        val date = LocalDate.of(year, month, day)
        val index = listMonths.indexOfFirst { it.month == date.month && it.year == date.year }
        calendarRecyclerView.scrollToPosition(index)
        updateCashFlowAdapter(date)
        monthAdapter.updateData(date)
        selectedDate = date
    }

    /**
     * This overload receives the EditBalanceFragment result; an empty amount saves nothing.
     */
    override fun onComplete(amount: String) {
        if (amount.isEmpty()) return
        lifecycleScope.launch {
            applyBalanceAdjustment(amount)
        }
    }

    /**
     * Re-reads the entitlement once per activity instance (guarded by [entitlementChecked])
     * and applies it to the current user. A failed fetch is ignored.
     */
    private fun refreshEntitlementIfNeeded() {
        if (userDto.simpleReg) return
        // The flag is set before the coroutine starts, so a failed or ignored fetch is not retried
        // until a new activity instance is created.
        if (entitlementChecked) return
        entitlementChecked = true
        lifecycleScope.launch {
            val repo = AppRepository(this@CalendarActivity)
            val ent = repo.getEntitlement().getOrNull() ?: return@launch
            val previous = userDto.subscription
            // If applyEntitlement returns null, the coroutine returns and userDto keeps its
            // previous value.
            userDto = repo.applyEntitlement(userDto.login, ent)?.toDto() ?: return@launch
            if (userDto.subscription != previous) {
                renderProfileHeader()
                updateScenarioButtonIcon()
                // Upgraded from Free: sync right away.
                if (previous == SubscriptionType.FREE &&
                    userDto.subscription != SubscriptionType.FREE
                ) syncNow(false)
            }
        }
    }

    /**
     * Tells the user that sync is blocked and offers to open the subscription screen
     * with the current user.
     */
    private fun showSyncBlockedDialog(message: String) {
        MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.sync_blocked_title)
            .setMessage(message)
            .setPositiveButton(R.string.sync_blocked_action) { _, _ ->
                val intent = Intent(this, SubscriptionActivity::class.java)
                // The extra key is the class's simple name, "UserDto", so the receiver must read
                // it with the same key.
                intent.putExtra(UserDto::class.simpleName, userDto)
                subscriptionLauncher.launch(intent)
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .apply { show(); styleAppDialog(this) }
    }

    /**
     * Builds a swipe-only touch helper: zero drag directions, and swiping is allowed left and
     * right.
     */
    private fun helper(): ItemTouchHelper {
        return ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, dir: Int) {
                val pos = viewHolder.bindingAdapterPosition
                // NO_POSITION means the holder is no longer bound to an adapter item, so there is
                // no row to act on.
                if (pos == RecyclerView.NO_POSITION) return
                val act = this@CalendarActivity
                if (dir == ItemTouchHelper.LEFT) {
                    // onItemDismiss returns the removed entry, and a non-null transferId sends it
                    // down the transfer path instead of the single-row path.
                    val cf = cashFlowAdapter.onItemDismiss(pos)
                    cf.transferId?.let { tid ->
                        act.lifecycleScope.launch { act.deleteTransferAndRefresh(tid) }
                        // The delete is launched at once; the undo action starts restoreTransfer
                        // with the same transfer id.
                        Snackbar.make(cashFlowRecyclerView, "Перевод удалён", Snackbar.LENGTH_LONG)
                            .setAction("Отменить") { act.lifecycleScope.launch { act.restoreTransferAndRefresh(tid) } }
                            .show()
                    } ?: run {
                        // A row without a transferId is deleted on its own, and undo passes the
                        // same entry object to restoreCashFlowRow.
                        act.lifecycleScope.launch { act.deleteCashFlowAndRefresh(cf) }
                        Snackbar.make(cashFlowRecyclerView, "Удалена запись ${cf.description}", Snackbar.LENGTH_LONG)
                            .setAction("Отменить") { act.lifecycleScope.launch { act.restoreCashFlowAndRefresh(cf) } }
                            .show()
                    }
                } else if (dir == ItemTouchHelper.RIGHT) {
                    // onItemComplete returns the entry at pos, which is then completed by the
                    // transfer helper or the single-row helper.
                    val cf = cashFlowAdapter.onItemComplete(pos)
                    cf.transferId?.let { tid ->
                        // Puts the swiped row back in place; the transfer is completed in a coroutine.
                        cashFlowAdapter.notifyItemChanged(pos)
                        act.lifecycleScope.launch(Dispatchers.Main) {
                            act.setTransferCompletedAndRefresh(tid, cf)
                        }
                    } ?: run {
                        // The 100 ms animation runs first, and completeCashFlow starts on the main
                        // dispatcher only from its end action.
                        viewHolder.itemView.animate()
                            .setDuration(100)
                            .withEndAction {
                                act.lifecycleScope.launch(Dispatchers.Main) {
                                    act.setCashFlowCompletedAndRefresh(cf)
                                }
                            }.start()
                    }
                }
            }
        })
    }

    override fun onSelectedDate(dayViewHolder: DayAdapter.DayViewHolder) {
        // Keeps the holder of the most recently selected day; the previous one is replaced.
        lastSelectedViewHolder = dayViewHolder
    }

}
