/*
 * Lets the user create, edit or delete a transfer between two of their accounts, either as a
 * single transfer or as a repeating series. onCreate reads the user, ids and date from the intent
 * and wires the views and listeners. loadAccounts then fills both account spinners and, when a
 * transfer id is given, chains loadTransfer and loadSeries to fill the form. The two spinners
 * share lastFromIndex, lastToIndex and the adjustingAccounts flag so they never point at the same
 * account. Every save or delete runs through AppRepository in lifecycleScope and, on success,
 * returns to CalendarActivity through openCalendar.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.custom.CustomSpinner
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.AmountCalculator
import ru.pritabex.apprageledger.utils.formatDate
import ru.pritabex.apprageledger.utils.getFormatInt
import ru.pritabex.apprageledger.utils.hideKeyBoard
import ru.pritabex.apprageledger.utils.maxDate
import ru.pritabex.apprageledger.utils.styleAppDialog

/**
 * The activity also serves as ChangeDateFragment's completion listener, so a date picked in
 * showDatePicker comes back through onComplete.
 */
class TransferActivity : AppCompatActivity(), ChangeDateFragment.OnCompleteListener {
    companion object {
        /**
         * Intent extra keys. A transfer id switches the screen to edit mode and a series id adds
         * the series buttons. The from-account id only preselects the source account when
         * creating.
         */
        const val EXTRA_TRANSFER_ID = "extra_transfer_id"
        const val EXTRA_FROM_ACCOUNT_ID = "extra_from_account_id"
        const val EXTRA_TO_ACCOUNT_ID = "extra_to_account_id"
        const val EXTRA_SERIES_ID = "extra_series_id"
    }

    lateinit var repository: AppRepository
    private lateinit var userDto: UserDto
    /**
     * Filled once by loadAccounts. Spinner positions index into this list, so the adapters and
     * this list must always stay in the same order.
     */
    private var accounts: List<Account> = emptyList()

    private var transferId: String? = null
    private var seriesId: String? = null
    /**
     * Start date of the loaded series. saveSeriesAll counts and saves the series from this date
     * rather than from the date on screen.
     */
    private var seriesStartDate: LocalDate? = null
    private var initialFromId: String? = null
    private var initialToId: String? = null
    /**
     * Raised while code sets a spinner selection, so the swap logic in setupAccountSwap does not
     * react to the code's own change.
     */
    private var adjustingAccounts = false
    /**
     * Last positions chosen in each spinner. When the user picks in one spinner the account
     * already used by the other, the other spinner moves to the freed position. They start at 0
     * and 1 to match the default selection for new transfers.
     */
    private var lastFromIndex = 0
    private var lastToIndex = 1
    /**
     * The transfer date, shared by the summary text, the series count and every save. openCalendar
     * also passes it back to the calendar.
     */
    var date: LocalDate = LocalDate.now()
    /**
     * Together these tell a single tap on the date button from a double tap within 600 ms.
     */
    private var lastDateClickTime = 0L
    private var pendingDateClick: Runnable? = null

    private lateinit var fromSpinner: Spinner
    private lateinit var toSpinner: Spinner
    private lateinit var fromValue: TextView
    private lateinit var toValue: TextView
    private lateinit var dateButton: Button
    private lateinit var amountInput: EditText
    private lateinit var descriptionInput: EditText
    private lateinit var saveButton: MaterialButton
    private lateinit var repeatCheck: CompoundButton
    private lateinit var periodSpinner: Spinner
    private lateinit var countInput: EditText
    private lateinit var countCheck: CompoundButton
    private lateinit var endDateView: TextView
    private lateinit var totalAmountView: TextView
    private lateinit var editSeriesButton: MaterialButton
    private lateinit var editFromButton: MaterialButton
    private lateinit var deleteFromButton: MaterialButton
    private lateinit var deleteSeriesButton: MaterialButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // In edge-to-edge mode content draws under the system bars, so the listener pads the root
        // view by the bar insets.
        enableEdgeToEdge()
        setContentView(R.layout.activity_transfer)
        val root = findViewById<View>(R.id.transfer_root)
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Without a user the screen cannot load accounts or save anything. It finishes and returns
        // before any view is looked up, so the lateinit view fields stay unset on that path.
        userDto = intent.getSerializableExtra(UserDto::class.simpleName) as? UserDto
            ?: run {
                finish()
                return
            }
        transferId = intent.getStringExtra(EXTRA_TRANSFER_ID)
        seriesId = intent.getStringExtra(EXTRA_SERIES_ID)
        initialFromId = intent.getStringExtra(EXTRA_FROM_ACCOUNT_ID)
        initialToId = intent.getStringExtra(EXTRA_TO_ACCOUNT_ID)
        // The date comes in under the same "selectedDate" key that openCalendar writes, and falls
        // back to today.
        date = intent.getSerializableExtra("selectedDate") as? LocalDate ?: LocalDate.now()
        repository = AppRepository(this)

        fromSpinner = findViewById(R.id.transfer_from_spinner)
        toSpinner = findViewById(R.id.transfer_to_spinner)
        fromValue = findViewById(R.id.transfer_from_value)
        toValue = findViewById(R.id.transfer_to_value)
        dateButton = findViewById(R.id.transfer_date)
        amountInput = findViewById(R.id.transfer_amount)
        AmountCalculator.attach(amountInput)
        descriptionInput = findViewById(R.id.transfer_description)
        saveButton = findViewById(R.id.transfer_save)
        // Either id means an existing transfer is being edited, so the save button gets the
        // "change" label.
        if (transferId != null || seriesId != null) {
            saveButton.setText(R.string.change)
        }
        repeatCheck = findViewById(R.id.transfer_repeat_check)
        periodSpinner = findViewById(R.id.transfer_period)
        countInput = findViewById(R.id.transfer_count)
        countCheck = findViewById(R.id.transfer_count_check)
        // Count limit starts off: the count box is disabled and empty, and shows the ∞ hint, which
        // means no limit.
        countCheck.isChecked = false
        countInput.isEnabled = false
        countInput.text?.clear()
        countInput.hint = "∞"
        endDateView = findViewById(R.id.transfer_end_date)
        totalAmountView = findViewById(R.id.transfer_total_amount)
        editSeriesButton = findViewById(R.id.transfer_edit_all)
        editFromButton = findViewById(R.id.transfer_edit_from)
        deleteFromButton = findViewById(R.id.transfer_delete_from)
        deleteSeriesButton = findViewById(R.id.transfer_delete_all)

        periodSpinner.adapter = ArrayAdapter(
            this,
            R.layout.spinner_custom_item,
            listOf("Ежедневно", "Еженедельно", "Ежемесячно", "Ежегодно")
        ).apply { setDropDownViewResource(R.layout.spinner_custom_item) }
        // Position 2 is the entry that updateRepeatEndDate steps by months, so new series default
        // to that period.
        periodSpinner.setSelection(2)
        // Turning repeat on shows the period and count controls. INVISIBLE keeps their layout
        // space and GONE frees it, so the row does not jump. The summary is then recomputed.
        repeatCheck.setOnCheckedChangeListener { _, isChecked ->
            hideKeyBoard(window)
            periodSpinner.visibility = if (isChecked) View.VISIBLE else View.INVISIBLE
            countCheck.visibility = if (isChecked) View.VISIBLE else View.GONE
            countInput.visibility = if (isChecked) View.VISIBLE else View.INVISIBLE
            updateRepeatEndDate()
        }
        // Enabling the limit seeds 12 when the box is blank, so the end date and total show at
        // once. Disabling it clears the box and brings back the ∞ hint.
        countCheck.setOnCheckedChangeListener { _, isChecked ->
            hideKeyBoard(window)
            countInput.clearFocus()
            countInput.isEnabled = isChecked
            if (isChecked) {
                countInput.hint = getString(R.string.transfer_count)
                if (countInput.text.isNullOrBlank()) countInput.setText("12")
            } else {
                countInput.text?.clear()
                countInput.hint = "∞"
            }
            countInput.visibility = if (repeatCheck.isChecked) View.VISIBLE else View.INVISIBLE
            updateRepeatEndDate()
        }
        // Changing the period, the count or the amount all re-run updateRepeatEndDate, so the end
        // date and total stay current.
        periodSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                updateRepeatEndDate()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        countInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateRepeatEndDate()
        })
        amountInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = updateRepeatEndDate()
        })
        // A transfer that is being edited and belongs to no series cannot be turned into a
        // repeating one, so the repeat checkbox is removed.
        if (transferId != null && seriesId == null) {
            repeatCheck.visibility = View.GONE
        }
        // The four series buttons exist only when a series id was passed. loadSeries hides them
        // again if the series is not found.
        val seriesActionsVisibility = if (seriesId == null) View.GONE else View.VISIBLE
        editSeriesButton.visibility = seriesActionsVisibility
        editFromButton.visibility = seriesActionsVisibility
        deleteFromButton.visibility = seriesActionsVisibility
        deleteSeriesButton.visibility = seriesActionsVisibility
        editSeriesButton.setOnClickListener { saveSeriesAll() }
        editFromButton.setOnClickListener { saveSeriesFromDate() }
        deleteFromButton.setOnClickListener { confirmDeleteSeriesFromDate() }
        deleteSeriesButton.setOnClickListener { confirmDeleteSeries() }

        setupSpinnerVisibility()
        setupAccountSwap()
        findViewById<ImageButton>(R.id.transfer_back).setOnClickListener { finish() }
        // The first tap schedules the picker 600 ms later. A second tap within that window cancels
        // the pending picker and resets the date to today. A tap after the window counts as a new
        // first tap.
        dateButton.setOnClickListener {
            val now = System.currentTimeMillis()
            if (now - lastDateClickTime < 600L) {
                pendingDateClick?.let { dateButton.removeCallbacks(it) }
                pendingDateClick = null
                date = LocalDate.now()
                dateButton.text = formatDate(date)
                updateRepeatEndDate()
            } else {
                val task = Runnable {
                    pendingDateClick = null
                    showDatePicker()
                }
                pendingDateClick = task
                dateButton.postDelayed(task, 600L)
            }
            lastDateClickTime = now
        }
        saveButton.setOnClickListener { saveTransfer() }

        dateButton.text = formatDate(date)
        // Called last, because its coroutine sets spinner selections and may fill the form, and
        // that needs all the views and listeners above to be in place.
        loadAccounts()
    }

    private fun setupAccountSwap() {
        // When the user picks in "from" the account that "to" already holds, "to" takes the
        // previous "from" position, so the two swap. If those are equal, "to" takes the next
        // position, wrapping around. Example with 3 accounts, from=0 and to=1: picking from=1
        // moves "to" to 0.
        fromSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (adjustingAccounts) return
                if (position == toSpinner.selectedItemPosition && accounts.size > 1) {
                    val freeIndex = if (lastFromIndex != position) lastFromIndex else (position + 1) % accounts.size
                    adjustingAccounts = true
                    toSpinner.setSelection(freeIndex)
                    adjustingAccounts = false
                    lastToIndex = freeIndex
                }
                lastFromIndex = position
                updateAccountValues()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Mirror of the "from" listener. A clash here pushes "from" to the previous "to" position,
        // or to the next position with wraparound.
        toSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (adjustingAccounts) return
                if (position == fromSpinner.selectedItemPosition && accounts.size > 1) {
                    val freeIndex = if (lastToIndex != position) lastToIndex else (position + 1) % accounts.size
                    adjustingAccounts = true
                    fromSpinner.setSelection(freeIndex)
                    adjustingAccounts = false
                    lastFromIndex = freeIndex
                }
                lastToIndex = position
                updateAccountValues()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * While a dropdown is open, the spinner itself is made transparent and the controls below it
     * are hidden. Every close path calls restoreTransferFields, which undoes both. Tapping the
     * value text opens a dialog list instead of the dropdown.
     */
    private fun setupSpinnerVisibility() {
        val fromSp = findViewById<CustomSpinner>(R.id.transfer_from_spinner)
        val toSp = findViewById<CustomSpinner>(R.id.transfer_to_spinner)
        val periodSp = findViewById<CustomSpinner>(R.id.transfer_period)
        fromSp.setOnSpinnerOpened {
            // The "from" dropdown hides everything below it, while the "to" dropdown keeps its own
            // row visible.
            hideTransferBelow(hideTo = true, hideAmount = true, hideRepeat = true)
            fromSp.alpha = 0f
        }
        toSp.setOnSpinnerOpened {
            hideTransferBelow(hideTo = false, hideAmount = true, hideRepeat = true)
            toSp.alpha = 0f
        }
        periodSp.setOnSpinnerOpened {
            hideKeyBoard(window)
            periodSp.alpha = 0f
            // Only the count, end date and total are hidden here, and they use INVISIBLE so the
            // repeat row keeps its height.
            countInput.visibility = View.INVISIBLE
            endDateView.visibility = View.INVISIBLE
            totalAmountView.visibility = View.INVISIBLE
        }
        fromSp.setOnSpinnerClosed { restoreTransferFields() }
        toSp.setOnSpinnerClosed { restoreTransferFields() }
        periodSp.setOnSpinnerClosed { restoreTransferFields() }
        fromValue.setOnClickListener { showAccountPicker(isFrom = true) }
        toValue.setOnClickListener { showAccountPicker(isFrom = false) }
    }

    /**
     * Labels in the same order as accounts, with deleted accounts marked. Empty until loadAccounts
     * runs.
     */
    private var accountLabels: List<String> = emptyList()

    private fun updateAccountValues() {
        // Copies the selected spinner labels into the visible text views. Positions out of range,
        // such as the -1 from a failed lookup, are skipped.
        if (accountLabels.isEmpty()) return
        val fromIndex = fromSpinner.selectedItemPosition
        val toIndex = toSpinner.selectedItemPosition
        if (fromIndex in accountLabels.indices) fromValue.text = accountLabels[fromIndex]
        if (toIndex in accountLabels.indices) toValue.text = accountLabels[toIndex]
    }

    /**
     * A dialog alternative to the dropdown. Choosing an item sets the spinner position, which also
     * runs the swap listener. Every way of closing the dialog restores the hidden fields.
     */
    private fun showAccountPicker(isFrom: Boolean) {
        if (accounts.isEmpty()) return
        val labels = if (accountLabels.isNotEmpty()) accountLabels else {
            accounts.map { if (it.isDelete) "${it.label} (удалён)" else it.label }
        }
        val targetSpinner = if (isFrom) fromSpinner else toSpinner
        MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(if (isFrom) "Счёт списания" else "Счёт зачисления")
            .setItems(labels.toTypedArray()) { _, which ->
                targetSpinner.setSelection(which)
                updateAccountValues()
                restoreTransferFields()
            }
            .setNegativeButton("Отмена") { _, _ -> restoreTransferFields() }
            .setOnCancelListener { restoreTransferFields() }
            .show()
    }

    /**
     * Hides with GONE the fields below an open dropdown, chosen by the flags, plus the save button
     * and the series buttons, whatever the flags are.
     */
    private fun hideTransferBelow(
        hideTo: Boolean,
        hideAmount: Boolean,
        hideRepeat: Boolean,
        hideCount: Boolean = false
    ) {
        val ids = mutableListOf<Int>()
        if (hideTo) ids.addAll(listOf(R.id.transfer_to_label, R.id.transfer_to_field))
        if (hideAmount) ids.addAll(listOf(R.id.transfer_amount, R.id.transfer_description))
        if (hideRepeat) ids.addAll(listOf(
            R.id.transfer_repeat_check, R.id.transfer_period, R.id.transfer_count_check,
            R.id.transfer_count, R.id.transfer_end_date, R.id.transfer_total_amount
        ))
        if (hideCount) ids.add(R.id.transfer_count)
        ids.add(R.id.transfer_save)
        ids.add(R.id.transfer_edit_all)
        ids.add(R.id.transfer_edit_from)
        ids.add(R.id.transfer_delete_from)
        ids.add(R.id.transfer_delete_all)
        for (id in ids) findViewById<View>(id).visibility = View.GONE
    }

    /**
     * Undoes hideTransferBelow and the alpha changes. It rebuilds visibility from current state
     * rather than from saved values: repeat is hidden for a lone edited transfer, the period and
     * count controls follow the repeat checkbox, and the series buttons follow seriesId.
     */
    private fun restoreTransferFields() {
        listOf(
            R.id.transfer_from_field, R.id.transfer_to_field,
            R.id.transfer_from_label, R.id.transfer_from_spinner, R.id.transfer_from_icon,
            R.id.transfer_to_label, R.id.transfer_to_spinner, R.id.transfer_to_icon,
            R.id.transfer_amount, R.id.transfer_description, R.id.transfer_save
        ).forEach { findViewById<View>(it).visibility = View.VISIBLE }
        findViewById<View>(R.id.transfer_from_spinner).alpha = 1f
        findViewById<View>(R.id.transfer_to_spinner).alpha = 1f
        findViewById<View>(R.id.transfer_period).alpha = 1f
        val showRepeat = !(transferId != null && seriesId == null)
        findViewById<View>(R.id.transfer_repeat_check).visibility = if (showRepeat) View.VISIBLE else View.GONE
        val repeatVisible = showRepeat && repeatCheck.isChecked
        findViewById<View>(R.id.transfer_period).visibility = if (repeatVisible) View.VISIBLE else View.INVISIBLE
        findViewById<View>(R.id.transfer_count_check).visibility = if (repeatVisible) View.VISIBLE else View.GONE
        findViewById<View>(R.id.transfer_count).visibility = if (repeatVisible) View.VISIBLE else View.INVISIBLE
        // Re-syncs the count box's enabled state and hint with the limit checkbox, because the
        // open and close paths can leave them out of step.
        findViewById<EditText>(R.id.transfer_count).apply {
            isEnabled = countCheck.isChecked
            hint = if (countCheck.isChecked) getString(R.string.transfer_count) else "∞"
        }
        val seriesActionsVisibility = if (seriesId == null) View.GONE else View.VISIBLE
        findViewById<View>(R.id.transfer_edit_all).visibility = seriesActionsVisibility
        findViewById<View>(R.id.transfer_edit_from).visibility = seriesActionsVisibility
        findViewById<View>(R.id.transfer_delete_from).visibility = seriesActionsVisibility
        findViewById<View>(R.id.transfer_delete_all).visibility = seriesActionsVisibility
        updateRepeatEndDate()
    }

    /**
     * The end date and total are shown only for a repeating transfer with a limited count of at
     * least 2. Otherwise both lines are GONE.
     */
    private fun updateRepeatEndDate() {
        if (!repeatCheck.isChecked || !countCheck.isChecked) {
            endDateView.visibility = View.GONE
            totalAmountView.visibility = View.GONE
            return
        }
        val count = countInput.text.toString().toIntOrNull()
        if (count == null || count < 2) {
            endDateView.visibility = View.GONE
            totalAmountView.visibility = View.GONE
            return
        }
        // The last occurrence is the start date plus count-1 steps of the chosen period. Example:
        // period position 2 (months) and count 12 give the date plus 11 months.
        val endDate = when (periodSpinner.selectedItemPosition) {
            0 -> date.plusDays((count - 1).toLong())
            1 -> date.plusWeeks((count - 1).toLong())
            2 -> date.plusMonths((count - 1).toLong())
            else -> date.plusYears((count - 1).toLong())
        }
        endDateView.text = getString(R.string.until_date, formatDate(endDate))
        endDateView.visibility = View.VISIBLE
        // The total uses the plain amount text, so a result of 0 or below, or text that is not a
        // whole number, hides the total. Example: 500 × 12 = 6000, shown with the source account's
        // currency, or ₽ when that account is missing.
        val amountValue = amountInput.text.toString().trim().toIntOrNull()
        if (amountValue != null && amountValue > 0) {
            val currency = accounts.getOrNull(fromSpinner.selectedItemPosition)?.currency ?: "₽"
            totalAmountView.text = getString(
                R.string.total_amount,
                "${getFormatInt(amountValue * count)} $currency"
            )
            totalAmountView.visibility = View.VISIBLE
        } else {
            totalAmountView.visibility = View.GONE
        }
    }

    /**
     * Number of occurrences from start to maxDate, used when the series has no limit. It counts
     * whole periods in between plus one, with a minimum of 2. A start on or after maxDate gives 1.
     * Example: with months chosen and maxDate two whole months and a few days after start, the
     * result is 3.
     */
    private fun countUntilMax(start: LocalDate = date): Int {
        if (!start.isBefore(maxDate)) return 1
        val passed = when (periodSpinner.selectedItemPosition) {
            0 -> ChronoUnit.DAYS.between(start, maxDate)
            1 -> ChronoUnit.WEEKS.between(start, maxDate)
            2 -> ChronoUnit.MONTHS.between(start, maxDate)
            else -> ChronoUnit.YEARS.between(start, maxDate)
        }
        return (passed + 1).toInt().coerceAtLeast(2)
    }

    private fun loadAccounts() {
        lifecycleScope.launch {
            // Editing loads deleted accounts too, so that a transfer that touched a closed account
            // can still be shown and selected. Creating offers only active accounts.
            accounts = if (transferId != null) {
                repository.getAllAccountsByLogin(userDto.login)
            } else {
                repository.getActiveAccountsByLogin(userDto.login)
            }
            // A transfer needs two different accounts, so with fewer than two the screen reports
            // this and closes.
            if (accounts.size < 2) {
                Toast.makeText(this@TransferActivity, getString(R.string.transfer_need_two_accounts), Toast.LENGTH_LONG).show()
                finish()
                return@launch
            }
            val labels = accounts.map { if (it.isDelete) "${it.label} (удалён)" else it.label }
            accountLabels = labels
            fromSpinner.adapter = ArrayAdapter(this@TransferActivity, R.layout.spinner_custom_item, labels)
                .apply { setDropDownViewResource(R.layout.spinner_custom_item) }
            toSpinner.adapter = ArrayAdapter(this@TransferActivity, R.layout.spinner_custom_item, labels)
                .apply { setDropDownViewResource(R.layout.spinner_custom_item) }

            // New transfer: "from" starts at the account from the intent, or at position 0 when it
            // is not found, and "to" starts at the other of the first two positions. The flag
            // stops the swap listener from reacting while both are set.
            if (transferId == null) {
                val index = accounts.indexOfFirst { it.uuid == initialFromId }.coerceAtLeast(0)
                adjustingAccounts = true
                fromSpinner.setSelection(index)
                toSpinner.setSelection(if (index == 0) 1 else 0)
                lastFromIndex = fromSpinner.selectedItemPosition
                lastToIndex = toSpinner.selectedItemPosition
                adjustingAccounts = false
                updateAccountValues()
            } else {
                // Runs only after the adapters are set, because loadTransfer looks up labels and
                // spinner positions in accounts.
                loadTransfer()
            }
        }
    }

    private fun loadTransfer() {
        val id = transferId ?: return
        lifecycleScope.launch {
            val pair = repository.getTransferPair(id)
            // A transfer is stored as exactly two records. Any other count means it cannot be
            // shown, so the screen closes.
            if (pair.size != 2) {
                Toast.makeText(this@TransferActivity, R.string.transfer_not_found, Toast.LENGTH_SHORT).show()
                finish()
                return@launch
            }
            // The record with negative units is the source side. Its amount is negated for
            // display, so units of -500 show as 500.
            val from = pair.firstOrNull { it.units < 0 } ?: return@launch
            val to = pair.first { it.uuid != from.uuid }
            date = from.date
            dateButton.text = formatDate(date)
            amountInput.setText((-from.units).toString())
            val fromLabel = accounts.firstOrNull { it.uuid == from.accountId }?.label
            val toLabel = accounts.firstOrNull { it.uuid == to.accountId }?.label
            descriptionInput.setText(editableTransferDescription(from.description, fromLabel, toLabel))
            adjustingAccounts = true
            // When an account id is not in the list, indexOfFirst gives -1. updateAccountValues
            // then skips that label.
            fromSpinner.setSelection(accounts.indexOfFirst { it.uuid == from.accountId })
            toSpinner.setSelection(accounts.indexOfFirst { it.uuid == to.accountId })
            lastFromIndex = fromSpinner.selectedItemPosition
            lastToIndex = toSpinner.selectedItemPosition
            adjustingAccounts = false
            updateAccountValues()
            // Series details are loaded only after the single transfer has filled the form, so the
            // series settings are applied on top of it.
            loadSeries()
        }
    }

    // Builds the description generated for a transfer: prefix plus the account label with a lower-cased first letter.
    private fun autoTransferDescription(prefix: String, accountLabel: String?): String? {
        // A null label gives null, so the comparisons in editableTransferDescription cannot match.
        // Example: prefix "X " and label " Wallet " give "X wallet". Only the first letter is
        // lower-cased, using Locale.ROOT.
        val label = accountLabel?.trim() ?: return null
        val decapitalized = label.replaceFirstChar {
            if (it.isUpperCase()) it.lowercase(Locale.ROOT) else it.toString()
        }
        return prefix + decapitalized
    }

    // Auto-generated descriptions are not shown for editing.
    private fun editableTransferDescription(description: String?, fromLabel: String?, toLabel: String?): String {
        // Blank text, or a description equal to the generated "from" or "to" form, gives an empty
        // field. Any other text is returned unchanged.
        if (description.isNullOrBlank() ||
            description == autoTransferDescription("Перевод от ", fromLabel) ||
            description == autoTransferDescription("Перевод на ", toLabel)
        ) {
            return ""
        }
        return description
    }

    private fun loadSeries() {
        val id = seriesId ?: return
        lifecycleScope.launch {
            val series = repository.getTransferSeries(id)
            // If the series record is missing, the series buttons are hidden and the form remains
            // a single-transfer edit.
            if (series == null) {
                editSeriesButton.visibility = View.GONE
                editFromButton.visibility = View.GONE
                deleteFromButton.visibility = View.GONE
                deleteSeriesButton.visibility = View.GONE
                return@launch
            }
            seriesStartDate = series.dateStart
            // Setting the checkboxes in code also runs their listeners, so the visibility and hint
            // they set is then set again explicitly below.
            repeatCheck.isChecked = true
            countCheck.isChecked = series.isLimit
            countCheck.visibility = View.VISIBLE
            periodSpinner.visibility = View.VISIBLE
            countInput.visibility = View.VISIBLE
            countInput.isEnabled = series.isLimit
            if (series.isLimit) {
                // A limited series with no stored repeat count shows 2, the smallest count the
                // save methods accept.
                countInput.setText((series.quantityRepeats ?: 2).toString())
            } else {
                countInput.text?.clear()
                countInput.hint = "∞"
            }
            // Maps the stored period name back to a spinner position. Any name other than the
            // first three falls to position 3, the yearly step.
            periodSpinner.setSelection(
                when (series.period) {
                    "Ежедневно" -> 0
                    "Еженедельно" -> 1
                    "Ежемесячно" -> 2
                    else -> 3
                }
            )
            editSeriesButton.visibility = View.VISIBLE
            editFromButton.visibility = View.VISIBLE
            deleteFromButton.visibility = View.VISIBLE
            deleteSeriesButton.visibility = View.VISIBLE
            updateSeriesActionLabels()
            updateRepeatEndDate()
        }
    }

    private fun showDatePicker() {
        val fragment = ChangeDateFragment()
        fragment.setSelectedDate(date)
        fragment.show(supportFragmentManager, "transfer_date")
    }

    /**
     * Callback from ChangeDateFragment. The month is passed straight to LocalDate.of, which takes
     * months 1 to 12. A new date also relabels the "from this date" buttons and the summary.
     */
    override fun onComplete(day: Int, month: Int, year: Int) {
        date = LocalDate.of(year, month, day)
        dateButton.text = formatDate(date)
        updateSeriesActionLabels()
        updateRepeatEndDate()
    }

    private fun updateSeriesActionLabels() {
        editFromButton.text = getString(R.string.edit_from_date, formatDate(date))
        deleteFromButton.text = getString(R.string.delete_from_date, formatDate(date))
    }

    /**
     * Saves a new transfer, a new series, or an edit of a single transfer. AmountCalculator first
     * turns any typed expression into a number, and the amount must then parse as a positive whole
     * number.
     */
    private fun saveTransfer() {
        AmountCalculator.evaluateIfExpression(amountInput)
        val amount = amountInput.text.toString().trim().toIntOrNull()
        if (amount == null || amount <= 0) {
            amountInput.error = getString(R.string.enter_amount)
            return
        }
        val from = accounts.getOrNull(fromSpinner.selectedItemPosition) ?: return
        val to = accounts.getOrNull(toSpinner.selectedItemPosition) ?: return
        if (from.uuid == to.uuid) {
            Toast.makeText(this, getString(R.string.transfer_same_account), Toast.LENGTH_SHORT).show()
            return
        }
        // Only a new transfer can start a series. An edited transfer always saves with count 1 and
        // no period, even if the repeat checkbox is on.
        val isNewSeries = transferId == null && repeatCheck.isChecked
        val infinite = isNewSeries && !countCheck.isChecked
        val count = when {
            !isNewSeries -> 1
            // With no limit, the count is filled up to maxDate through countUntilMax. With a
            // limit, the typed count must be between 2 and 60, and an empty box becomes 0, which
            // fails that check.
            infinite -> countUntilMax()
            else -> countInput.text.toString().toIntOrNull() ?: 0
        }
        if (isNewSeries && !infinite && count !in 2..60) {
            countInput.error = getString(R.string.transfer_count_invalid)
            return
        }
        val period = if (!isNewSeries) null else when (periodSpinner.selectedItemPosition) {
            0 -> "Ежедневно"
            1 -> "Еженедельно"
            2 -> "Ежемесячно"
            else -> "Ежегодно"
        }
        // The button stays disabled while the repository call runs, so repeated taps cannot save
        // twice. It is re-enabled after either result, which matters when the screen stays open
        // after a failure.
        saveButton.isEnabled = false
        lifecycleScope.launch {
            repository.saveTransfer(
                userDto.login,
                transferId,
                from.uuid,
                to.uuid,
                date,
                amount,
                descriptionInput.text?.toString(),
                period,
                count,
                infinite
            ).onSuccess {
                openCalendar()
            }.onFailure { throwable ->
                Toast.makeText(
                    this@TransferActivity,
                    throwable.message ?: "Не удалось сохранить перевод",
                    Toast.LENGTH_LONG
                ).show()
            }
            saveButton.isEnabled = true
        }
    }

    /**
     * Rewrites the whole series with the current form values. The count is measured from the
     * series start date, not from the date on screen, so an unlimited series still covers the full
     * range up to maxDate.
     */
    private fun saveSeriesAll() {
        AmountCalculator.evaluateIfExpression(amountInput)
        val amount = amountInput.text.toString().trim().toIntOrNull()
        if (amount == null || amount <= 0) {
            amountInput.error = getString(R.string.enter_amount)
            return
        }
        val from = accounts.getOrNull(fromSpinner.selectedItemPosition) ?: return
        val to = accounts.getOrNull(toSpinner.selectedItemPosition) ?: return
        if (from.uuid == to.uuid) {
            Toast.makeText(this, getString(R.string.transfer_same_account), Toast.LENGTH_SHORT).show()
            return
        }
        val infinite = !countCheck.isChecked
        val seriesAnchor = seriesStartDate ?: date
        val count = if (infinite) countUntilMax(seriesAnchor) else (countInput.text.toString().toIntOrNull() ?: 0)
        if (!infinite && count !in 2..60) {
            countInput.error = getString(R.string.transfer_count_invalid)
            return
        }
        val period = when (periodSpinner.selectedItemPosition) {
            0 -> "Ежедневно"
            1 -> "Еженедельно"
            2 -> "Ежемесячно"
            else -> "Ежегодно"
        }
        val id = seriesId ?: return
        editSeriesButton.isEnabled = false
        lifecycleScope.launch {
            repository.updateTransferSeries(
                id,
                from.uuid,
                to.uuid,
                seriesStartDate ?: date,
                amount,
                descriptionInput.text?.toString(),
                period,
                count,
                !infinite
            ).onSuccess {
                openCalendar()
            }.onFailure { throwable ->
                Toast.makeText(this@TransferActivity, throwable.message ?: "Не удалось изменить серию", Toast.LENGTH_LONG).show()
            }
            editSeriesButton.isEnabled = true
        }
    }

    /**
     * Changes only the occurrences from the chosen date onward: accounts, amount and description.
     * The period and count are not sent, so the series keeps its own.
     */
    private fun saveSeriesFromDate() {
        AmountCalculator.evaluateIfExpression(amountInput)
        val amount = amountInput.text.toString().trim().toIntOrNull()
        if (amount == null || amount <= 0) {
            amountInput.error = getString(R.string.enter_amount)
            return
        }
        val from = accounts.getOrNull(fromSpinner.selectedItemPosition) ?: return
        val to = accounts.getOrNull(toSpinner.selectedItemPosition) ?: return
        if (from.uuid == to.uuid) {
            Toast.makeText(this, getString(R.string.transfer_same_account), Toast.LENGTH_SHORT).show()
            return
        }
        val id = seriesId ?: return
        editFromButton.isEnabled = false
        lifecycleScope.launch {
            repository.updateTransferSeriesFromDate(
                id,
                date,
                from.uuid,
                to.uuid,
                amount,
                descriptionInput.text?.toString()
            ).onSuccess {
                openCalendar()
            }.onFailure { throwable ->
                Toast.makeText(this@TransferActivity, throwable.message ?: "Не удалось изменить серию с этой даты", Toast.LENGTH_LONG).show()
            }
            editFromButton.isEnabled = true
        }
    }

    /**
     * Asks for confirmation before removing the series occurrences from the chosen date onward.
     * The dialog is styled after show(), once its views exist.
     */
    private fun confirmDeleteSeriesFromDate() {
        val id = seriesId ?: return
        MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(getString(R.string.delete_from_date, formatDate(date)))
            .setMessage("Удалить все переводы с ${formatDate(date)}?")
            .setPositiveButton(R.string.notifications_delete) { _, _ ->
                lifecycleScope.launch {
                    // The calendar opens only on success; a failure is shown in a toast and the
                    // screen stays as it is.
                    deleteTransferSeriesFromDate(id)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
            .also { dialog ->
                dialog.styleAppDialog()
            }
    }

    /**
     * Same confirm-then-delete flow as confirmDeleteSeriesFromDate, but it removes the whole
     * series.
     */
    private fun confirmDeleteSeries() {
        val id = seriesId ?: return
        MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.transfer_delete_all)
            .setPositiveButton(R.string.notifications_delete) { _, _ ->
                lifecycleScope.launch {
                    deleteTransferSeries(id)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
            .also { dialog ->
                dialog.styleAppDialog()
            }
    }

    override fun onDestroy() {
        // Releases what AmountCalculator.attach set up in onCreate, before the activity is torn
        // down.
        AmountCalculator.dismiss()
        super.onDestroy()
    }

    /**
     * Opens a new calendar screen with the user and the current date under the keys onCreate
     * reads, then finishes this screen so going back does not return to the saved form.
     */
    internal fun openCalendar() {
        val intent = Intent(this, CalendarActivity::class.java).apply {
            putExtra(UserDto::class.simpleName, userDto)
            putExtra("selectedDate", date)
        }
        startActivity(intent)
        finish()
    }
}
