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
package ru.pritabex.apprageledger

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.CashFlowAdapter
import ru.pritabex.apprageledger.adapter.DayAdapter
import ru.pritabex.apprageledger.adapter.MonthAdapter
import ru.pritabex.apprageledger.extension.applyFontToAllItems
import ru.pritabex.apprageledger.fragments.AccountSelectionDialogFragment
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.fragments.ChangeIdentityDialogFragment
import ru.pritabex.apprageledger.fragments.EditBalanceFragment
import ru.pritabex.apprageledger.manager.SessionManager
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.utils.getMonths
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.viewmodel.CalendarViewModel
import java.time.LocalDate

/**
 * Implements the listener interfaces so that balance, date, account and identity dialogs, day
 * cells and drawer items can call back into this activity directly.
 */
class CalendarActivity : AppCompatActivity(),
    EditBalanceFragment.OnCompleteListener,
    DayAdapter.OnSelectedDateListener,
    ChangeDateFragment.OnCompleteListener,
    NavigationView.OnNavigationItemSelectedListener,
    AccountSelectionDialogFragment.OnAccountSelectedListener,
    ChangeIdentityDialogFragment.OnIdentityChangedListener {

    private lateinit var amountOfDay: Button
    /**
     * Time of the previous back press in milliseconds. It starts at 0, so the first press always
     * shows the exit toast instead of leaving.
     */
    private var backPressedTime: Long = 0
    private lateinit var calendarRecyclerView: RecyclerView
    private lateinit var cashFlowAdapter: CashFlowAdapter
    private lateinit var cashFlowRecyclerView: RecyclerView
    private lateinit var changeAccount: TextView
    private lateinit var drawerLayout: DrawerLayout
    /**
     * Months shown as calendar pages. The index of the selected date's month in this list is the
     * adapter position the calendar scrolls to.
     */
    private lateinit var listMonths: List<LocalDate>
    lateinit var monthAdapter: MonthAdapter
    private lateinit var navProfileLogin: TextView
    private lateinit var navProfileStatus: TextView
    private lateinit var navProfileSubscription: TextView
    lateinit var scenarioBanner: TextView
    private lateinit var textBalance: TextView
    /**
     * Set once in onCreate from the launching intent; later code uses its login for loading and
     * for the exit sync.
     */
    lateinit var userDto: UserDto
    lateinit var viewModel: CalendarViewModel
    /**
     * Day the screen shows. onCreate declares a local with the same name, so it must write this
     * field as this.selectedDate.
     */
    var selectedDate: LocalDate = LocalDate.now()
    /**
     * Registered in a property initializer because result launchers must be registered before the
     * activity is started. The empty callback means the user's answer is not acted on here.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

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
            applyWindowInsets(view, insets)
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
            onItemClick = { dto -> onCashFlowClicked(this, dto) },
            onItemLongClick = { dto, view -> onCashFlowLongClicked(dto, view) }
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
        scenarioBanner.setOnClickListener { v -> onScenarioBannerClicked(this, v) }
        val scenarioButton = findViewById<ImageButton>(R.id.scenario_button)
        scenarioButton.setOnClickListener { v -> onScenarioButtonClicked(this, v) }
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
                onDayBound(addButton, this, date, holder, isSelected)
            }
        listMonths = getMonths()

        // The adapter gets the selected date, the month list and callbacks. Summaries for a month
        // are loaded through the view model with the current user, and taps on dates, accounts and
        // month positions are forwarded to handler functions.
        monthAdapter = MonthAdapter(
            this.selectedDate, listMonths, onDayBoundCallback, calendarRecyclerView,
            this,
            loadSummaries = { month -> viewModel.getMonthSummaries(userDto, month) },
            onDateTap = { date -> onDateSelected(this, date) },
            onAccountTap = { account, month -> onAccountSelected(this, account, month) },
            onMonthPositionSelected = { position -> onMonthPositionSelected(this, position) }
        )
        calendarRecyclerView.adapter = monthAdapter
        calendarRecyclerView.setOnDragListener { view, event -> onCalendarDrag(this, view, event) }

        // Прокрутка до месяца выбранной даты
        val currentMonthIndex = listMonths.indexOfFirst {
            it.month == this.selectedDate.month && it.year == this.selectedDate.year
        }
        calendarRecyclerView.scrollToPosition(currentMonthIndex)

        // Кнопка добавления
        addButton.setOnClickListener { v -> onAddClicked(this, v) }

        // Обработчик кнопки изменения баланса
        val editButton = findViewById<Button>(R.id.edit_button)
        editButton.setOnClickListener { v -> onEditBalanceClicked(this, v) }

        // Обработчик выбора счета
        changeAccount.setOnClickListener { v -> onChangeAccountClicked(this, v) }

        // Кнопка перевода между счетами
        val transferButton = findViewById<ImageButton>(R.id.transfer_button)
        transferButton.setOnClickListener { v -> onTransferClicked(this, v) }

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
        headerView.setOnClickListener { v -> onNavHeaderClicked(this, v) }

        navigationView.setNavigationItemSelectedListener(this)
        // Must run after the three header TextViews above are assigned, because rendering writes
        // into them.
        renderProfileHeader()
        navigationView.applyFontToAllItems()

        // Кнопка меню
        findViewById<ImageButton>(R.id.menu_button).setOnClickListener { v -> onMenuClicked(this, v) }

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
                    syncNow(silentSuccess = false, useExitMessages = true)
                }
            }
        }

        // Проверка новой версии
        checkForUpdate()
    }

}
