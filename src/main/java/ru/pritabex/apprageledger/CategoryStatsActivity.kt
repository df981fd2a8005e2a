/*
 * Shows statistics for one category of cash flows, optionally limited to one account and a date
 * range, and opens the matching editor when a listed operation is tapped. It reads the profile and
 * user from the launching intent, then loads categories and accounts through
 * CategoryStatsViewModel into two spinners. Four switches act as a single choice of period (all
 * time, year, month, custom) and keep the six from/to date fields and the two date buttons in
 * step. A date picked in ChangeDateFragment returns through onComplete. The show button calls
 * calculateAndShowStats, which passes everything to the view model and then copies its total,
 * currency and operation list into the screen.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.switchmaterial.SwitchMaterial
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.CategoryStatsAdapter
import ru.pritabex.apprageledger.custom.CustomSpinner
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.dto.ProfileDto
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.Profile
import ru.pritabex.apprageledger.utils.showToast
import ru.pritabex.apprageledger.viewmodel.CategoryStatsViewModel

/**
 * Implements ChangeDateFragment.OnCompleteListener so the date dialog started by showDatePicker
 * can hand the chosen day back to this activity.
 */
class CategoryStatsActivity : AppCompatActivity(), ChangeDateFragment.OnCompleteListener {

    private lateinit var viewModel: CategoryStatsViewModel
    private lateinit var profile: ProfileDto
    private lateinit var userDto: UserDto

    private lateinit var spinnerCategory: Spinner
    private lateinit var spinnerAccount: Spinner
    /**
     * Holds accounts in the same order as the account spinner, but shifted by one, because spinner
     * position 0 is the "all accounts" entry. It stays empty until the loading coroutine in
     * onCreate finishes.
     */
    private var accounts: List<Account> = emptyList()
    private lateinit var textCategoryLabel: TextView
    private lateinit var butDateFrom: Button
    private lateinit var butDateTo: Button
    private lateinit var switchAllTime: SwitchMaterial
    private lateinit var switchYear: SwitchMaterial
    private lateinit var switchMonth: SwitchMaterial
    private lateinit var switchPeriod: SwitchMaterial
    private lateinit var textResult: TextView
    private lateinit var recyclerViewStats: RecyclerView
    private lateinit var adapterStats: CategoryStatsAdapter

    /**
     * Months are kept zero-based (0..11), so every LocalDate built from them adds 1. For example,
     * March is stored as 2 and rebuilt as LocalDate.of(year, 3, day).
     */
    private var fromYear = 0; private var fromMonth = 0; private var fromDay = 0
    private var toYear = 0; private var toMonth = 0; private var toDay = 0

    /**
     * The same pattern both writes the button labels and parses them back in custom-period mode,
     * so the two must stay in agreement.
     */
    private val formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_category_stats)
        // Only the title view receives the system-bar insets, as padding, so it is not drawn under
        // the status bar.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.text_title)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Both extras are looked up by simple class name, so the profile must be sent under the
        // key "Profile" while being read as a ProfileDto. If either extra is missing, the activity
        // shows a toast and finishes, and the return leaves onCreate before any lateinit view
        // field is used.
        profile = IntentCompat.getSerializableExtra(intent, Profile::class.simpleName, ProfileDto::class.java)
            ?:run {
                showToast(this, "Профиль не найден. Откройте статистику из календаря")
                finish()
                return
            }
        userDto = IntentCompat.getSerializableExtra(intent, UserDto::class.simpleName, UserDto::class.java)
            ?:run {
                showToast(this, "Профиль не найден. Откройте статистику из календаря")
                finish()
                return
            }

        viewModel = ViewModelProvider(this)[CategoryStatsViewModel::class.java]
        spinnerCategory = findViewById(R.id.spinner_category)
        spinnerAccount = findViewById(R.id.spinner_account)
        textCategoryLabel = findViewById(R.id.text_category_label)
        viewModel.loadCategories(profile.login)
        // Until this coroutine completes, the account spinner has no adapter and accounts is
        // empty.
        lifecycleScope.launch {
            accounts = viewModel.getAccounts(profile.login)
            // The "all accounts" label is put first, so position 0 means no account filter and
            // position n maps to accounts[n - 1].
            val accountNames = listOf(getString(R.string.stats_all_accounts)) + accounts.map { it.label }
            val accountAdapter = ArrayAdapter(this@CategoryStatsActivity, R.layout.spinner_custom_item, accountNames)
            accountAdapter.setDropDownViewResource(R.layout.spinner_custom_item)
            spinnerAccount.adapter = accountAdapter
        }

        butDateFrom = findViewById(R.id.but_date_from)
        butDateTo = findViewById(R.id.but_date_to)
        switchAllTime = findViewById(R.id.switch_all_time)
        switchYear = findViewById(R.id.switch_year)
        switchMonth = findViewById(R.id.switch_month)
        switchPeriod = findViewById(R.id.switch_period)
        textResult = findViewById(R.id.text_result)
        recyclerViewStats = findViewById(R.id.recycler_view_stats)

        // The starting mode is all time. These assignments run before any listener is attached, so
        // they do not trigger updateDateRange.
        switchAllTime.isChecked = true
        switchYear.isChecked = false
        switchMonth.isChecked = false
        switchPeriod.isChecked = false

        // The flag is set before the dialog opens, so that onComplete knows which end of the range
        // to change.
        butDateFrom.setOnClickListener { isWaitingForFrom = true; showDatePicker(true) }
        butDateTo.setOnClickListener { isWaitingForFrom = false; showDatePicker(false) }

        adapterStats = CategoryStatsAdapter { cashFlow ->
            openCashFlow(cashFlow)
        }

        recyclerViewStats.layoutManager = LinearLayoutManager(this)
        recyclerViewStats.adapter = adapterStats


        // These three dates are captured once and also used inside the updateDateRange closure, so
        // the presets stay tied to the day the screen was created. minusMonths clamps to a valid
        // day; for example, the 31st of a month becomes the last day of the month before.
        val today = LocalDate.now()
        val monthAgo = today.minusMonths(1)
        val yearAgo = today.minusYears(1)
        // The fields start at the last-month range even though all time is selected, so switching
        // to a custom period later has sensible values to show.
        fromYear = monthAgo.year; fromMonth = monthAgo.monthValue - 1; fromDay = monthAgo.dayOfMonth
        toYear = today.year; toMonth = today.monthValue - 1; toDay = today.dayOfMonth
        butDateFrom.text = monthAgo.format(formatter)
        butDateTo.text = today.format(formatter)

        updateDateFieldsVisibility()

        // Brings the date fields and button labels in line with whichever switch is checked. The
        // year and month modes overwrite the fields with their presets. The custom mode resets to
        // the month preset when it is entered from all time, which is detected by the buttons
        // being hidden. Otherwise it parses the current labels back into the fields and keeps the
        // previous values if a label fails to parse. When no switch is checked, no field changes.
        val updateDateRange = {
            val fromStr = butDateFrom.text.toString()
            val toStr = butDateTo.text.toString()
            if (switchAllTime.isChecked) {
                butDateFrom.visibility = View.GONE
                butDateTo.visibility = View.GONE
            } else if (switchYear.isChecked) {
                fromYear = yearAgo.year
                fromMonth = yearAgo.monthValue - 1
                fromDay = yearAgo.dayOfMonth
                toYear = today.year
                toMonth = today.monthValue - 1
                toDay = today.dayOfMonth
                butDateFrom.text = yearAgo.format(formatter)
                butDateTo.text = today.format(formatter)
            } else if (switchMonth.isChecked) {
                fromYear = monthAgo.year
                fromMonth = monthAgo.monthValue - 1
                fromDay = monthAgo.dayOfMonth
                toYear = today.year
                toMonth = today.monthValue - 1
                toDay = today.dayOfMonth
                butDateFrom.text = monthAgo.format(formatter)
                butDateTo.text = today.format(formatter)
            } else if (switchPeriod.isChecked) {
                // The buttons are GONE here only when the previous mode was all time, because
                // updateDateFieldsVisibility hid them then.
                if (butDateFrom.visibility == View.GONE) {
                    fromYear = monthAgo.year
                    fromMonth = monthAgo.monthValue - 1
                    fromDay = monthAgo.dayOfMonth
                    toYear = today.year
                    toMonth = today.monthValue - 1
                    toDay = today.dayOfMonth
                    butDateFrom.text = monthAgo.format(formatter)
                    butDateTo.text = today.format(formatter)
                } else {
                    if (fromStr.isNotEmpty()) {
                        try {
                            val date = LocalDate.parse(fromStr, formatter)
                            fromYear = date.year
                            fromMonth = date.monthValue - 1
                            fromDay = date.dayOfMonth
                        } catch (_: Exception) { }
                    }
                    if (toStr.isNotEmpty()) {
                        try {
                            val date = LocalDate.parse(toStr, formatter)
                            toYear = date.year
                            toMonth = date.monthValue - 1
                            toDay = date.dayOfMonth
                        } catch (_: Exception) { }
                    }
                }
                butDateFrom.visibility = View.VISIBLE
                butDateTo.visibility = View.VISIBLE
            }
            updateDateFieldsVisibility()
        }

        // Checking one switch unchecks the other three, and each of those changes runs its own
        // listener with isChecked false, so updateDateRange can run several times. The last run
        // sees only the newly checked switch. Unchecking the only checked switch leaves none
        // checked. The buttons then stay visible but disabled, and calculateAndShowStats falls
        // back to its last branch with the stored fields.
        switchAllTime.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                switchYear.isChecked = false
                switchMonth.isChecked = false
                switchPeriod.isChecked = false
            }
            updateDateRange()
        }
        switchYear.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                switchAllTime.isChecked = false
                switchMonth.isChecked = false
                switchPeriod.isChecked = false
            }
            updateDateRange()
        }
        switchMonth.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                switchAllTime.isChecked = false
                switchYear.isChecked = false
                switchPeriod.isChecked = false
            }
            updateDateRange()
        }
        switchPeriod.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                switchAllTime.isChecked = false
                switchYear.isChecked = false
                switchMonth.isChecked = false
            }
            updateDateRange()
        }

        // This is the same view as spinnerCategory, looked up as CustomSpinner to get the open and
        // close callbacks. While its dropdown is open, the controls below it are hidden, and they
        // are restored when it closes.
        val btnCategorySpinner = findViewById<CustomSpinner>(R.id.spinner_category)
        val btnBlock = findViewById<Button>(R.id.btn_show_stats)
        btnCategorySpinner.setOnSpinnerOpened {
            btnCategorySpinner.visibility = View.GONE
            btnBlock.visibility = View.GONE
            textResult.visibility = View.GONE
            recyclerViewStats.visibility = View.GONE
        }
        btnCategorySpinner.setOnSpinnerClosed {
            btnCategorySpinner.visibility = View.VISIBLE
            btnBlock.visibility = View.VISIBLE
            textResult.visibility = View.VISIBLE
            recyclerViewStats.visibility = View.VISIBLE
        }
        // The account spinner sits higher on the screen, so opening it also hides the category
        // label and the category spinner.
        val btnAccountSpinner = findViewById<CustomSpinner>(R.id.spinner_account)
        btnAccountSpinner.setOnSpinnerOpened {
            btnAccountSpinner.visibility = View.GONE
            textCategoryLabel.visibility = View.GONE
            btnCategorySpinner.visibility = View.GONE
            btnBlock.visibility = View.GONE
            textResult.visibility = View.GONE
            recyclerViewStats.visibility = View.GONE
        }
        btnAccountSpinner.setOnSpinnerClosed {
            btnAccountSpinner.visibility = View.VISIBLE
            textCategoryLabel.visibility = View.VISIBLE
            btnCategorySpinner.visibility = View.VISIBLE
            btnBlock.visibility = View.VISIBLE
            textResult.visibility = View.VISIBLE
            recyclerViewStats.visibility = View.VISIBLE
        }

        // Category names become the spinner items, and calculateAndShowStats later passes the
        // selected name string to the view model.
        lifecycleScope.launch {
            val categories = viewModel.getCategories(profile.login)
            spinnerCategory.adapter = ArrayAdapter(this@CategoryStatsActivity, R.layout.spinner_custom_item, categories.map { it.name }).apply {
                setDropDownViewResource(R.layout.spinner_custom_item)
            }
        }

        btnBlock.setOnClickListener {
            // The calculation suspends, so it runs in lifecycleScope and is cancelled if the
            // activity is destroyed.
            lifecycleScope.launch { calculateAndShowStats() }
        }
    }

    /**
     * The value is true when the pending ChangeDateFragment result belongs to the "from" button
     * and false when it belongs to the "to" button.
     */
    private var isWaitingForFrom = false

    /**
     * Converts the stored zero-based month back to 1-based, so the dialog opens on the date
     * currently in the fields.
     */
    private fun showDatePicker(isFrom: Boolean) {
        val year = if (isFrom) fromYear else toYear
        val month = (if (isFrom) fromMonth else toMonth) + 1
        val day = if (isFrom) fromDay else toDay
        val date = LocalDate.of(year, month, day)
        val fragment = ChangeDateFragment()
        fragment.setSelectedDate(date)
        fragment.show(supportFragmentManager, "ChangeDateFragment")
    }

    /**
     * The month arrives 1-based, since it goes straight into LocalDate.of, and is stored minus 1.
     * The range is kept with from no later than to by moving the other end. For example, if "to"
     * is the 10th and "from" is picked as the 15th of the same month, "to" also becomes the 15th
     * and both labels show that day.
     */
    override fun onComplete(day: Int, month: Int, year: Int) {
        val date = LocalDate.of(year, month, day)
        val formattedDate = date.format(formatter)
        if (isWaitingForFrom) {
            fromYear = year; fromMonth = month - 1; fromDay = day
            butDateFrom.text = formattedDate
            val from = LocalDate.of(fromYear, fromMonth + 1, fromDay)
            val to = LocalDate.of(toYear, toMonth + 1, toDay)
            if (from > to) {
                toYear = fromYear; toMonth = fromMonth; toDay = fromDay
                butDateTo.text = formattedDate
            }
        } else {
            toYear = year; toMonth = month - 1; toDay = day
            butDateTo.text = formattedDate
            val from = LocalDate.of(fromYear, fromMonth + 1, fromDay)
            val to = LocalDate.of(toYear, toMonth + 1, toDay)
            if (to < from) {
                fromYear = toYear; fromMonth = toMonth; fromDay = toDay
                butDateFrom.text = formattedDate
            }
        }
    }

    /**
     * The buttons are hidden only in all-time mode. They are enabled and black only in custom
     * mode. In year or month mode they show the preset range, but in grey and disabled.
     */
    private fun updateDateFieldsVisibility() {
        val isCustom = switchPeriod.isChecked
        butDateFrom.visibility = if (switchAllTime.isChecked) View.GONE else View.VISIBLE
        butDateTo.visibility = if (switchAllTime.isChecked) View.GONE else View.VISIBLE

        if (isCustom) {
            butDateFrom.setTextColor(resources.getColor(R.color.black, null))
            butDateTo.setTextColor(resources.getColor(R.color.black, null))
            butDateFrom.isEnabled = true
            butDateTo.isEnabled = true
        } else {
            butDateFrom.setTextColor(resources.getColor(R.color.grey, null))
            butDateTo.setTextColor(resources.getColor(R.color.grey, null))
            butDateFrom.isEnabled = false
            butDateTo.isEnabled = false
        }
    }

    /**
     * Picks the editor by the kind of operation. An operation with a transferId opens
     * TransferActivity with its transfer id, series id and date. One with no uuidGroup opens
     * CashFlowActivity, and any other opens CashFlowRepeatActivity. Every target receives the user
     * and a "buttonName" extra. Only the non-transfer targets also receive the CashFlowDto itself.
     */
    private fun openCashFlow(cashFlow: CashFlowDto) {
        val intent = when {
            cashFlow.transferId != null -> {
                Intent(this, TransferActivity::class.java).apply {
                    putExtra("extra_transfer_id", cashFlow.transferId)
                    putExtra("extra_series_id", cashFlow.uuidGroup)
                    putExtra("selectedDate", cashFlow.date)
                }
            }
            cashFlow.uuidGroup.isNullOrBlank() -> {
                Intent(this, CashFlowActivity::class.java)
            }
            else -> {
                Intent(this, CashFlowRepeatActivity::class.java)
            }
        }

        intent.putExtra(UserDto::class.simpleName, userDto)
        if(cashFlow.transferId == null) {
            intent.putExtra(CashFlowDto::class.simpleName, cashFlow)
        }
        intent.putExtra("buttonName", getString(R.string.change))

        startActivity(intent)
    }

    /**
     * Builds the date range and account filter from the current controls, awaits the view model,
     * and then shows its results. All-time mode uses a fixed early lower bound up to today. The
     * year, month and custom branches all read the same stored fields, which updateDateRange or
     * onComplete have already set.
     */
    suspend fun calculateAndShowStats() {
        val category = spinnerCategory.selectedItem?.toString() ?: return
        val allTime = switchAllTime.isChecked
        
        val (dateFrom, dateTo) = when {
            allTime -> {
                LocalDate.of(1900, 1, 1) to LocalDate.now()
            }
            switchYear.isChecked -> {
                LocalDate.of(fromYear, fromMonth + 1, fromDay) to
                LocalDate.of(toYear, toMonth + 1, toDay)
            }
            switchMonth.isChecked -> {
                LocalDate.of(fromYear, fromMonth + 1, fromDay) to
                LocalDate.of(toYear, toMonth + 1, toDay)
            }
            else -> { // Произвольный период
                LocalDate.of(fromYear, fromMonth + 1, fromDay) to
                LocalDate.of(toYear, toMonth + 1, toDay)
            }
        }
        
        // With accounts [A, B] and spinner position 2, the filter is B's uuid. Position 0, or a
        // position with no loaded account (getOrNull), gives null, meaning all accounts.
        val selectedAccountIndex = spinnerAccount.selectedItemPosition
        val accountUuid = if (selectedAccountIndex > 0) accounts.getOrNull(selectedAccountIndex - 1)?.uuid else null
        viewModel.calculateAndShowStats(
            profile,
            category,
            dateFrom,
            dateTo,
            allTime,
            accountUuid
        )
        // These values are read after the suspend call returns, so they show whatever the view
        // model stored during that call.
        textResult.text = viewModel.totalAmount.value
        adapterStats.setCurrency(viewModel.currency.value)
        adapterStats.submitList(viewModel.operations.value)
    }
}
