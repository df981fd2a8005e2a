/*
 * Edits a single cash-flow entry (amount, description, date, category, completion flag) and can
 * turn it into a repeating series before saving and returning to the calendar screen. onCreate
 * reads the user, the entry, optional repeat metadata and an optional edit mode from intent
 * extras, then wires every widget. Screen state lives in fields such as amount, period, quantity,
 * isLimit and endDate, which the text watchers, switches and spinner keep updating. The deposit
 * button validates the amount, fills in category and description, then saves either the one entry
 * or a series built by saveRepeatCashFlows; saveAndExit persists the list and opens
 * CalendarActivity. Categories are picked from a grid that also supports drag-to-reorder and
 * press-to-edit, gated by subscription checks.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.widget.doOnTextChanged
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID
import ru.pritabex.apprageledger.adapter.CashFlowCategoryAdapter
import ru.pritabex.apprageledger.constants.CategoryIcons
import ru.pritabex.apprageledger.custom.CustomSpinner
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.dto.EditRepeatDto
import ru.pritabex.apprageledger.model.dto.MetadataRepeatDto
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.MetadataRepeat
import ru.pritabex.apprageledger.utils.AmountCalculator
import ru.pritabex.apprageledger.utils.formatDate
import ru.pritabex.apprageledger.utils.getCategory
import ru.pritabex.apprageledger.utils.hideKeyBoard
import ru.pritabex.apprageledger.utils.hideProgressBar
import ru.pritabex.apprageledger.utils.isFilled
import ru.pritabex.apprageledger.utils.isNotFilled
import ru.pritabex.apprageledger.utils.maxDate
import ru.pritabex.apprageledger.utils.showProgressBar
import ru.pritabex.apprageledger.utils.showToast
import ru.pritabex.apprageledger.viewmodel.CashFlowViewModel

/**
 * Implements ChangeDateFragment.OnCompleteListener, so the date picker reports the chosen day back
 * through onComplete.
 */
class CashFlowActivity : AppCompatActivity(), ChangeDateFragment.OnCompleteListener {
    internal lateinit var viewModel: CashFlowViewModel
    private lateinit var buttonSelectedDate: Button
    private lateinit var butIsCompleted: ImageButton
    private lateinit var categoryIcon: ImageView
    private lateinit var description: EditText
    private lateinit var depositButton: Button
    private lateinit var selectCategoryButton: MaterialButton
    private lateinit var categoriesRecycler: RecyclerView
    /**
     * Mirrors whether the category grid is shown. Only showCategories and hideCategories change
     * it, and dispatchTouchEvent reads it to close the grid on outside touches.
     */
    private var isCategoriesVisible = false
    /**
     * Default category names and icons are filled by loadCategories from the categories flagged as
     * default income or expense. The names go to getCategory, and the icons are fallbacks in
     * updateCategoryIcon.
     */
    private var defaultIncomeName: String? = null
    private var defaultExpenseName: String? = null
    private var defaultIncomeIcon: String? = null
    private var defaultExpenseIcon: String? = null
    /**
     * Name of the category the user tapped or that came with the entry. When null, the category
     * passed to getCategory is picked from the amount and the default names instead.
     */
    private var selectedCategory: String? = null
    /**
     * Icon code of the selected category. When null, updateCategoryIcon chooses an icon by the
     * sign of amount.
     */
    private var categoryIconPath: String? = null
    /**
     * Adapter position where the current drag began, and whether the item really moved. Together
     * they let clearView tell a plain long press from a reorder.
     */
    private var categoryDragStart: Int = RecyclerView.NO_POSITION
    private var categoryDragMoved: Boolean = false
    /**
     * Last integer parsed from the amount field. It is 0 while the field is empty, holds only "-",
     * or starts with a zero, and it is multiplied by quantity for the shown total.
     */
    internal var amount = 0
    /**
     * True while the repeat switch is on or repeat metadata was passed in. It decides between a
     * single save and a series save, and whether MetadataRepeat is written.
     */
    private var isRepeat = false
    /**
     * Must equal one of the listPeriod labels, because saveRepeatCashFlows and updateEndDate
     * branch on these exact strings. The default matches spinner index 2.
     */
    private var period: String = "Ежемесячно"
    /**
     * Number of occurrences in the series. When there is no limit, saveRepeatCashFlows recomputes
     * it from the span up to endDate.
     */
    internal var quantity = 12
    private var isLimit = false
    /**
     * Last date of the series. It stays at maxDate while the series has no limit, and
     * updateEndDate resets it there whenever isLimit is false.
     */
    private var endDate: LocalDate = maxDate
    /**
     * Present only when an existing series is opened. setVisibilityComponents uses it to prefill
     * period, limit, count and end date.
     */
    private var metadataRepeatDto:MetadataRepeatDto?=null
    /**
     * Carries the edit mode for an existing series, either all occurrences or all from this date.
     * Null means a new entry or a single-entry edit.
     */
    private var editRepeatDto:EditRepeatDto?=null
    /**
     * The order matters: index 2 is the monthly default selected in onCreate, and
     * setVisibilityComponents looks up a stored period's index in this list.
     */
    private val listPeriod: List<String> = listOf("Ежедневно", "Еженедельно", "Ежемесячно", "Ежегодно")
    internal lateinit var userDto:UserDto
    private lateinit var cashFlowDto: CashFlowDto
    internal lateinit var categoryAdapter: CashFlowCategoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_cash_flow)
        // With edge-to-edge enabled the layout draws under the system bars, so the root is padded
        // by the bar insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.cash_flow)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        viewModel = ViewModelProvider(this)[CashFlowViewModel::class.java]
        val repeatSwitch: SwitchMaterial = findViewById(R.id.repeat_period)
        val spinnerListPeriod: Spinner = findViewById(R.id.spinner)
        val switchRepeatLimit: SwitchMaterial = findViewById(R.id.repeat_limit)
        val quantityRepeats: EditText = findViewById(R.id.quantity)
        val dateEndView: TextView = findViewById(R.id.end_date)
        val totalAmountView: TextView = findViewById(R.id.total_amount)

        // The intent must carry a UserDto under its simple class name. The non-null assertion
        // throws if it is missing.
        userDto= IntentCompat.getSerializableExtra(intent, UserDto::class.simpleName,
            UserDto::class.java)!!

        // Must run before anything below writes to selectCategoryButton, because this is where
        // that lateinit field is assigned. setVisibilityComponents and updateCategoryButton both
        // use it.
        setupCategorySelection()
        val adapter = ArrayAdapter(this, R.layout.spinner_custom_item, listPeriod)
        adapter.setDropDownViewResource(R.layout.spinner_custom_item)
        spinnerListPeriod.adapter = adapter
        // Index 2 is the monthly entry, which matches the initial value of period.
        spinnerListPeriod.setSelection(2)
        setSelectedRepeat(spinnerListPeriod)

        // Optional extra: it is null for a plain entry and set when an existing repeating series
        // is opened.
        metadataRepeatDto = IntentCompat.getSerializableExtra(
                intent,
                MetadataRepeatDto::class.simpleName,
                MetadataRepeatDto::class.java
            )
        cashFlowDto =
            IntentCompat.getSerializableExtra(intent, CashFlowDto::class.simpleName, CashFlowDto::class.java)!!
        editRepeatDto = IntentCompat.getSerializableExtra(intent, EditRepeatDto::class.simpleName, EditRepeatDto::class.java)
        // Repeat controls are configured for new entries and for edits of the whole series.
        // Editing one occurrence, or all from a date, hides the repeat switch so the series shape
        // cannot change.
        if (editRepeatDto == null || editRepeatDto!!.editAllRepeat) {
            setVisibilityComponents(
                metadataRepeatDto, repeatSwitch, spinnerListPeriod,
                quantityRepeats, switchRepeatLimit, dateEndView, totalAmountView)
        } else {
            repeatSwitch.visibility = View.INVISIBLE
        }
        depositButton = findViewById(R.id.deposit_button)
        // The button label comes from the intent and also serves as the mode flag. It is compared
        // with R.string.deposit and R.string.change below.
        depositButton.text =
            IntentCompat.getSerializableExtra(intent, "buttonName", String::class.java)!!
        val plusOrMinusButton: ImageButton = findViewById(R.id.plus_or_minus)
        var amountFlow: EditText = findViewById(R.id.amount)
        // In deposit mode the calculator is opened through post, so it appears only after the
        // field has been laid out.
        AmountCalculator.attach(amountFlow)
        if(depositButton.text.toString() == getString(R.string.deposit)){
            amountFlow.post { AmountCalculator.open(amountFlow) }

        }
        amountFlow.requestFocus()
        description = findViewById(R.id.description)
        buttonSelectedDate = findViewById(R.id.but_date_cash_flow)
        buttonSelectedDate.text = formatDate(cashFlowDto.date)
        categoryIcon = findViewById(R.id.cash_flow_category_icon)
        // Zero units counts as no amount, so the field stays empty and amount stays 0.
        if(cashFlowDto.units != 0) {
            amountFlow.setText(cashFlowDto.units.toString())
            amount = cashFlowDto.units
        }
        if (cashFlowDto.description != null) {
            description.setText(cashFlowDto.description)
        }
        if (cashFlowDto.category != null) {
            selectedCategory = cashFlowDto.category
            updateCategoryButton(cashFlowDto.category!!)
        }
        // categoryIcon was just assigned and cashFlowDto is set, so the guard inside
        // updateCategoryIcon passes here.
        updateCategoryIcon()
        butIsCompleted = findViewById(R.id.is_completed)
        // Manual toggle. changeCompleted then sets remindOnDate to the opposite of isComplete and
        // updates the strike-through.
        butIsCompleted.setOnClickListener {
            cashFlowDto.isComplete = !cashFlowDto.isComplete
            changeCompleted(butIsCompleted, description)
        }
        // This replaces any incoming isComplete: a date of today or earlier counts as complete.
        // For example, an entry dated tomorrow becomes incomplete, with remindOnDate set to true.
        updateIsComplete()
        amountFlow.setSelection(amountFlow.text.length)
        // The +7 days shortcut exists only in change mode. Each press shifts the date by a week
        // and recomputes the completion state.
        if (depositButton.text == getString(R.string.change)) {
            val moveSevenDaysForwardBut: MaterialButton = findViewById(R.id.button_plus_7d)
            moveSevenDaysForwardBut.visibility = View.VISIBLE
            moveSevenDaysForwardBut.setOnClickListener {
                cashFlowDto.date = cashFlowDto.date.plusDays(7)
                buttonSelectedDate.text = formatDate(cashFlowDto.date)
                updateIsComplete()
            }
        }
        // The repeat-count watcher ignores an empty field and zero. A positive count recalculates
        // the end date, the total and quantity through updateEndDate.
        quantityRepeats.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val inputText = s.toString()
                val inputCount = inputText.toIntOrNull()
                if (inputCount != null && inputCount != 0) {
                    updateEndDate(inputCount,dateEndView,totalAmountView)
                }
            }
        })
        amountFlow.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val inputText = s.toString()
                // An empty field or a lone minus means no amount yet. The category button falls
                // back to the prompt unless a category was chosen explicitly.
                if (inputText.isNotFilled() || inputText == "-") {
                    amount = 0
                    if(selectedCategory == null) {
                        selectCategoryButton.text = resources.getString(R.string.select_categoty)
                    }
                    return
                }
                // "-0…" collapses to "-". setText fires this watcher again, and that second pass
                // ends in the lone-minus branch above.
                if (inputText.startsWith("-0")) {
                    amount = 0
                    if(selectedCategory == null) {
                        selectCategoryButton.text = resources.getString(R.string.select_categoty)
                    }
                    amountFlow.setText("-")
                    amountFlow.setSelection(amountFlow.text.length)
                    return
                }
                // A leading zero is rejected by clearing the field. For example, typing "05"
                // empties it, and the re-fired watcher takes the empty branch.
                if (inputText.startsWith("0")) {
                    amount = 0
                    if(selectedCategory == null) {
                        selectCategoryButton.text = resources.getString(R.string.select_categoty)
                    }
                    amountFlow.setText("")
                    return
                }
                // An operator after the first character means an expression such as "12+3" is
                // still being typed. amount keeps its previous value until AmountCalculator
                // evaluates it.
                if (inputText.drop(1).any { c -> c in arrayOf('+', '-', '*', '/') }) return

                // If parsing fails, for example on "99999999999", which exceeds Int range, the
                // last valid amount is written back and the cursor is moved to the end.
                val parsedAmount = try {
                    inputText.toInt()
                } catch (e: NumberFormatException) {
                    amountFlow.setText(amount.toString())
                    amountFlow.setSelection(amountFlow.text.length)
                    return
                }

                amount = parsedAmount

                // With no explicit category, the button shows what getCategory returns for this
                // amount and the default names. The icon follows the amount's sign.
                if (selectedCategory == null) {
                    selectCategoryButton.text =
                        getCategory(null, amount, defaultIncomeName, defaultExpenseName)
                    updateCategoryIcon()
                }
                // Refreshes the total and end date with the current quantity, so the total tracks
                // amount × quantity.
                updateEndDate(quantity,dateEndView,totalAmountView)
            }
        })
        (spinnerListPeriod as CustomSpinner).apply {
            setOnSpinnerOpened {
                hideKeyBoard(window)
                setVisibilityComponents(
                    false,
                    isLimit,
                    spinnerListPeriod,
                    quantityRepeats,
                    dateEndView,
                    totalAmountView
                )
            }
            setOnSpinnerClosed {
                if(isRepeat) {
                    setVisibilityComponents(
                        true,
                        isLimit,
                        spinnerListPeriod,
                        quantityRepeats,
                        dateEndView,
                        totalAmountView
                        )
                }
                if (quantityRepeats.text.toString().isNotBlank()){
                    val inputText = quantityRepeats.text.toString().toInt()
                    updateEndDate(inputText,dateEndView,totalAmountView)
                }
            }
        }
        // The sign button is visible only while the field has text.
        amountFlow.doOnTextChanged { text, _, _, _ ->
            plusOrMinusButton.visibility = if (text.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        }

        // The copy is built from units, description, date and category only, then opened as a new
        // entry in deposit mode for the same user.
        val copyCashFlow: ImageButton = findViewById(R.id.image_copy_cash_flow)
        copyCashFlow.setOnClickListener {
                val copiedDto = CashFlowDto(
                    cashFlowDto.units,
                    cashFlowDto.description,
                    cashFlowDto.date,
                    cashFlowDto.category
                )
                val intentCopyCashFlow = Intent(this, CashFlowActivity::class.java)
                intentCopyCashFlow.putExtra(UserDto::class.simpleName, userDto)
                intentCopyCashFlow.putExtra(CashFlowDto::class.simpleName, copiedDto)
                intentCopyCashFlow.putExtra("buttonName", resources.getString(R.string.deposit))
                startActivity(intentCopyCashFlow)
        }

        // Shared by the click listener's closure: the time of the previous click, and the picker
        // launch waiting to run.
        var lastClickTime = 0L
        var pendingRunnable: Runnable? = null
        val doubleClickDelay = 600L

        pendingRunnable = Runnable {
            pendingRunnable = null

            val changeDateFragment = ChangeDateFragment().apply {
                setSelectedDate(cashFlowDto.date)
            }
            changeDateFragment.show(supportFragmentManager, "changeDate")
        }

        // A double click sets today's date, a single click opens the date picker
        buttonSelectedDate.setOnClickListener {
            // Two clicks within 600 ms cancel the pending picker and set today's date. For
            // example, clicks at 0 and 400 ms pick today, while a lone click at 0 opens the picker
            // at 600 ms.
            val now = System.currentTimeMillis()
            val timeSinceLastClick = now - lastClickTime
            if (timeSinceLastClick < doubleClickDelay) {

                pendingRunnable?.let { buttonSelectedDate.removeCallbacks(it) }
                pendingRunnable = null

                cashFlowDto.date = LocalDate.now()
                buttonSelectedDate.text = formatDate(cashFlowDto.date)
                updateIsComplete()
            } else {
                pendingRunnable = Runnable {
                    pendingRunnable = null


                    val changeDateFragment = ChangeDateFragment().apply {
                        setSelectedDate(cashFlowDto.date)
                    }
                    changeDateFragment.show(supportFragmentManager, "changeDate")
                }

                buttonSelectedDate.postDelayed(pendingRunnable, doubleClickDelay)
            }

            // Updated on every click, so a third quick click is again measured against the second.
            lastClickTime = now
        }
        // Toggles the sign: a leading minus is removed, and a minus is added only when the text
        // parses as a positive integer.
        plusOrMinusButton.setOnClickListener {
            if (amountFlow.text.isNotEmpty()) {
                if (amountFlow.text.startsWith("-")) {
                    amountFlow.text.delete(0, 1)
                } else if ((amountFlow.text.toString().toIntOrNull() ?: 0) > 0)
                    amountFlow.text.insert(0, "-")
            }
        }
        // Save flow. The progress bar is shown first and is hidden again on the
        // invalid-amount branch or when saving fails; the successful path leaves the screen.
        depositButton.setOnClickListener {
            hideKeyBoard(window)
            val progressBar: ProgressBar = findViewById(R.id.progress_bar_cf)
            showProgressBar(progressBar,window)
            amountFlow = findViewById(R.id.amount)
            // Resolves any unfinished expression, such as "12+3", into a number before the text is
            // parsed.
            AmountCalculator.evaluateIfExpression(amountFlow)
            description = findViewById(R.id.description)
            // A valid amount is non-empty, not a lone minus, and not zero. Only then are category,
            // description and units written into cashFlowDto.
            if (amountFlow.text.toString().isFilled() && amountFlow.text.toString() != "-" &&
                amountFlow.text.toString().toInt() != 0) {
                // The category is fixed at save time, using the explicit choice or the
                // amount-based default from getCategory.
                cashFlowDto.category =
                    getCategory(selectedCategory, amountFlow.text.toString().toInt(),
                        defaultIncomeName, defaultExpenseName)
                // An empty description is replaced with the category name, so every saved entry
                // has text.
                if(!isFilled(description.text.toString())){
                    description.setText(cashFlowDto.category)
                }
                cashFlowDto.units = amountFlow.text.toString().toInt()
                cashFlowDto.description = description.text.toString().trim()
                // A single save happens only when repeat is off and no series edit is in progress.
                // Otherwise the series path builds or edits occurrences.
                if (!isRepeat && editRepeatDto == null) {
                    saveAndExit(listOf(cashFlowDto))
                } else {
                    saveRepeatCashFlows()
                }
            } else if (amountFlow.text.isBlank() || amountFlow.text.toString() == "-" ||
                amountFlow.text.toString().toInt() == 0
            ) {
                plusOrMinusButton.visibility = View.INVISIBLE
                amountFlow.error = "Введите сумму"
                val progressBar: ProgressBar = findViewById(R.id.progress_bar_cf)
                hideProgressBar(progressBar,window)
            }
        }
    }

    /**
     * remindOnDate is always set to the opposite of isComplete. The strike-through bit is added or
     * cleared with a bitmask, leaving the other paint flags untouched.
     */
    private fun changeCompleted(butIsCompleted: ImageButton, descriptionFlow: EditText) {
        cashFlowDto.remindOnDate = !cashFlowDto.isComplete
        if (cashFlowDto.isComplete) {
            butIsCompleted.setImageResource(R.drawable.icon_done_all)
            descriptionFlow.paintFlags = descriptionFlow.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        } else {
            butIsCompleted.setImageResource(R.drawable.icon_remove_done)
            descriptionFlow.paintFlags = descriptionFlow.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
    }

    /**
     * Without a limit, quantity becomes the number of whole periods between start and endDate,
     * plus one to count the start itself. For example, monthly with a span of 3 whole months gives
     * 4 occurrences.
     */
    private fun saveRepeatCashFlows() {
        val currentDate = cashFlowDto.date
        if (!isLimit) {
            quantity = when (period) {
                "Ежедневно" -> ChronoUnit.DAYS.between(currentDate, endDate).toInt()
                "Ежемесячно" -> ChronoUnit.MONTHS.between(currentDate, endDate).toInt()
                "Ежегодно" -> ChronoUnit.YEARS.between(currentDate, endDate).toInt()
                "Еженедельно" -> ChronoUnit.WEEKS.between(currentDate, endDate).toInt()
                else -> quantity
            }
            quantity++
        }

        // Series edits reuse the quantity computed above, then hand off to the view model instead
        // of building copies here.
        if (editRepeatDto != null) {
            editRepeatedCashFlows()
            return
        }

        // A fresh group id ties every occurrence of the new series together;
        // saveCashFlowToDatabase reuses it for MetadataRepeat.
        val groupId = UUID.randomUUID().toString()
        cashFlowDto.uuidGroup = groupId

        val listCashFlowDto = mutableListOf(cashFlowDto)

        // Index 0 is the original entry already in the list, so copies start at 1. For example,
        // weekly with quantity 3 adds start+1 week and start+2 weeks.
        for (i in 1 until quantity) {
            val uuid = UUID.randomUUID().toString()
            val newDate = when (period) {
                "Ежедневно" -> currentDate.plusDays(i.toLong())
                "Ежемесячно" -> currentDate.plusMonths(i.toLong())
                "Ежегодно" -> currentDate.plusYears(i.toLong())
                "Еженедельно" -> currentDate.plusWeeks(i.toLong())
                else -> cashFlowDto.date
            }

            // Each occurrence gets its own uuid and shifted date; all other fields come from the
            // edited entry.
            val cashFlow = cashFlowDto.copy(uuid = uuid, date = newDate)
            // Only dates strictly before today are marked complete here, so an occurrence dated
            // today stays incomplete.
            cashFlow.isComplete = cashFlow.date.isBefore(LocalDate.now())
            cashFlow.remindOnDate = !cashFlow.isComplete

            listCashFlowDto.add(cashFlow)
        }

        saveAndExit(listCashFlowDto)
    }

    /**
     * Runs in lifecycleScope because the view model calls suspend. Editing all occurrences passes
     * the computed quantity. Editing from a date passes a copy with quantity 0 and the from-date
     * flag, and whatever list the view model returns is saved.
     */
    private fun editRepeatedCashFlows() {
        lifecycleScope.launch {
            if (editRepeatDto!!.editAllRepeat) {
                val newListCashFlow = viewModel.editRepeatCashFlows(cashFlowDto.uuidGroup!!, period, quantity, cashFlowDto, editRepeatDto!!.editAllRepeat, false)
                saveAndExit(newListCashFlow)
            } else if (editRepeatDto!!.editAllFromDateRepeat) {
                val copiedCashFlow = cashFlowDto.copy(description = cashFlowDto.description!!, category = cashFlowDto.category, units = cashFlowDto.units)
                val listCashFlowDto = viewModel.editRepeatCashFlows(copiedCashFlow.uuidGroup!!, period,
                                                                    0, copiedCashFlow, false, true)
                saveAndExit(listCashFlowDto)
            }
        }
    }

    /**
     * Today or earlier counts as complete, and later dates as pending. changeCompleted then syncs
     * remindOnDate and the strike-through.
     */
    private fun updateIsComplete() {
        cashFlowDto.isComplete = !cashFlowDto.date.isAfter(LocalDate.now())
        changeCompleted(butIsCompleted, description)
    }

    /**
     * Saving runs in a coroutine. On success the calendar opens at the entry's date for the same
     * user. Any exception is shown in a toast and the screen stays open.
     */
    private fun saveAndExit(listCashFlowDto: List<CashFlowDto>) {
        lifecycleScope.launch {
            try {
                saveCashFlowToDatabase(listCashFlowDto)
                val intent = Intent(this@CashFlowActivity, CalendarActivity::class.java)
                intent.putExtra(UserDto::class.simpleName, userDto)
                intent.putExtra("selectedDate", cashFlowDto.date)
                startActivity(intent)
            } catch (e: Exception) {
                showToast(this@CashFlowActivity, "Ошибка сохранения: ${e.message}")
                hideProgressBar(findViewById<ProgressBar>(R.id.progress_bar_cf), window)
            }
        }
    }

    /**
     * The account id is resolved first from the login and the entry's account. A series also
     * stores MetadataRepeat, whose count and end date are filled only when the series is limited.
     */
    private suspend fun saveCashFlowToDatabase(listCashFlowDto: List<CashFlowDto>) {
        val accountId = viewModel.resolveAccountId(userDto.login, cashFlowDto.accountId)
        if (isRepeat) {
            // Reuses the group id set by saveRepeatCashFlows. If none exists, one is generated and
            // written back into cashFlowDto.
            val groupId = cashFlowDto.uuidGroup ?: UUID.randomUUID().toString().also { cashFlowDto.uuidGroup = it }

            val metadataRepeat = MetadataRepeat(
                uuid = groupId,
                period = period,
                isLimit = isLimit,
                quantityRepeats = if (isLimit) quantity else null,
                dateStart = cashFlowDto.date,
                dateEnd = if (isLimit) endDate else null,
                accountId = accountId,
                isDelete = false,
                lastDate = LocalDateTime.now()
            )
            viewModel.saveRepeatSeries(metadataRepeat, listCashFlowDto)
        } else {
            viewModel.saveCashFlows(listCashFlowDto, accountId)
            // For an entry linked to a transfer, the trimmed description is also written to that
            // transfer; a null description becomes an empty string.
            cashFlowDto.transferId?.let { viewModel.setTransferDescription(it, cashFlowDto.description.orEmpty()) }
        }
    }

    /**
     * Shows or hides the spinner and count field. The end date and total are shown only for a
     * limited series, but they are always hidden when hiding.
     */
    private fun setVisibilityComponents(isVisibility: Boolean,
                                        isLimit: Boolean,
                                        spinnerListPeriod: Spinner,
                                        quantityRepeats: EditText,
                                        dateEndView: TextView,
                                        totalAmountView: TextView){
        val visibility = if (isVisibility)  View.VISIBLE else View.INVISIBLE
        spinnerListPeriod.visibility = visibility
        quantityRepeats.visibility = visibility
        if(isLimit) {
            dateEndView.visibility = visibility
            totalAmountView.visibility = visibility
        }
        if (!isVisibility){
            dateEndView.visibility = visibility
            totalAmountView.visibility = visibility
        }

    }

    /**
     * First prefills the controls from stored repeat metadata, if any, then installs the repeat
     * and limit switch listeners, which drive isRepeat and isLimit.
     */
    private fun setVisibilityComponents(metadataRepeatDto: MetadataRepeatDto?,
                                        switchRepeat: SwitchMaterial,
                                        spinnerListPeriod: Spinner,
                                        quantityRepeats: EditText,
                                        switchRepeatLimit: SwitchMaterial,
                                        dateEndView: TextView,
                                        totalAmountView: TextView){
        metadataRepeatDto?.let {
            selectCategoryButton.text = cashFlowDto.category
            isRepeat = true
            period = it.period
            isLimit = it.isLimit
            switchRepeat.isChecked = true
            // Finds the stored period's position by its label, so the stored string must match a
            // listPeriod entry.
            spinnerListPeriod.setSelection(listPeriod.indexOf(it.period))
            switchRepeatLimit.isChecked = isLimit
            switchRepeatLimit.visibility = View.VISIBLE
            spinnerListPeriod.visibility = View.VISIBLE
            quantityRepeats.visibility = View.VISIBLE
            if (isLimit) {
                // A limited series must have a count and an end date in the metadata; the non-null
                // assertions throw otherwise.
                quantity = it.quantityRepeats!!
                endDate = it.dateEnd!!
                dateEndView.visibility = View.VISIBLE
                dateEndView.text = getString(R.string.until_date, formatDate(endDate))
                totalAmountView.visibility = View.VISIBLE
                lifecycleScope.launch {
                    setTotalAmountText(totalAmountView)
                }
                quantityRepeats.isEnabled = true
                quantityRepeats.hint = "0"
                quantityRepeats.setText(it.quantityRepeats.toString())
            }
        }
        // Turning repeat on shows the period and limit controls, and shows the limit details when
        // isLimit is already set. Turning it off clears the count, shows "∞" and hides everything.
        switchRepeat.setOnCheckedChangeListener { _, isChecked ->
            hideKeyBoard(window)
            isRepeat = isChecked
            if (isChecked) {
                spinnerListPeriod.visibility = View.VISIBLE
                switchRepeatLimit.visibility = View.VISIBLE
                quantityRepeats.visibility = View.VISIBLE
                 if (isLimit) {
                    dateEndView.visibility = View.VISIBLE
                    totalAmountView.visibility = View.VISIBLE
                    quantityRepeats.isEnabled = true
                    quantityRepeats.hint = "0"
                    quantityRepeats.setText(quantity.toString())
                     updateEndDate(quantity.toString().toInt(),dateEndView,totalAmountView)
                }
            } else {
                quantityRepeats.text.clear()
                quantityRepeats.isEnabled = false
                quantityRepeats.hint = "∞"
                quantityRepeats.visibility = View.INVISIBLE
                spinnerListPeriod.visibility = View.INVISIBLE
                dateEndView.visibility = View.INVISIBLE
                totalAmountView.visibility = View.INVISIBLE
                switchRepeatLimit.visibility = View.INVISIBLE
            }
        }
        // The limit switch enables the count field and recomputes the end date. Turning it off
        // clears the count, and because isLimit is already false, updateEndDate resets endDate to
        // maxDate.
        switchRepeatLimit.setOnCheckedChangeListener { _, isChecked ->
            hideKeyBoard(window)
            isLimit = isChecked
            if (isChecked) {
                dateEndView.visibility = View.VISIBLE
                totalAmountView.visibility = View.VISIBLE
                quantityRepeats.isEnabled = true
                quantityRepeats.hint = "0"
                quantityRepeats.setText(quantity.toString())
                updateEndDate(quantity.toString().toInt(),dateEndView,totalAmountView)
            } else {
                quantityRepeats.text.clear()
                quantityRepeats.isEnabled = false
                quantityRepeats.hint = "∞"
                dateEndView.visibility = View.INVISIBLE
                totalAmountView.visibility = View.INVISIBLE
                updateEndDate(quantity.toString().toInt(),dateEndView,totalAmountView)
            }
        }
    }

    /**
     * Keeps period equal to the label of the chosen spinner row.
     */
    private fun setSelectedRepeat(spinner: Spinner) {
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                period = parent.getItemAtPosition(position) as String
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }

    /**
     * For a limited series, the last occurrence is the start plus (n − 1) periods. For example,
     * weekly with 4 occurrences ends 3 weeks after the start. Without a limit the end is maxDate.
     */
    private fun updateEndDate(inputQuantity: Int, dateEndView: TextView, totalAmountView: TextView) {
        var date = cashFlowDto.date
        if (isLimit) {
            date = when (period) {
                "Ежедневно" -> date.plusDays((inputQuantity - 1).toLong())
                "Ежемесячно" -> date.plusMonths((inputQuantity - 1).toLong())
                "Ежегодно" -> date.plusYears((inputQuantity - 1).toLong())
                "Еженедельно" -> date.plusWeeks((inputQuantity - 1).toLong())
                else -> date
            }
        } else {
            date = maxDate
        }

        endDate = date
        // The total is amount × count; for example, 500 × 4 shows 2 000 in the user's currency. Whatever count is passed
        // also becomes quantity.
        lifecycleScope.launch {
            updateEndDateTotal(totalAmountView, inputQuantity)
        }
        dateEndView.text = getString(R.string.until_date, formatDate(endDate))
        quantity = inputQuantity
    }

    /**
     * LocalDate.of takes a month from 1 to 12. The new date also recomputes the completion state.
     */
    override fun onComplete(day: Int, month: Int, year: Int) {
        val dateSelected = LocalDate.of(year, month, day)
        buttonSelectedDate.text = formatDate(dateSelected)
        cashFlowDto.date = dateSelected
        updateIsComplete()
    }

    /**
     * Reloads categories on return, so edits made elsewhere appear. On the first resume the
     * adapter is not yet created, so the load from setupCategorySelection is not repeated.
     */
    override fun onResume() {
        super.onResume()
        if (::categoryAdapter.isInitialized) {
            loadCategories()
        }
    }

    private fun setupCategorySelection() {
        selectCategoryButton = findViewById(R.id.select_category_button)
        categoriesRecycler = findViewById(R.id.categories_recycler)
        // Categories are laid out in four columns. The grid starts hidden and opens through the
        // category button.
        categoriesRecycler.layoutManager = GridLayoutManager(this, 4)

        hideCategories()
        loadCategories()

        selectCategoryButton.setOnClickListener {
            hideKeyBoard(window)
            toggleCategoriesVisibility()
        }
        // Items can be dragged in any direction, and swiping is disabled by the zero swipe flags.
        val touchCallback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or
                    ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT,
            0
        ) {
            // Positions without a category from categoryAt get zero flags, so they cannot be
            // dragged.
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                return if (viewHolder.adapterPosition < 0 ||
                    categoryAdapter.categoryAt(viewHolder.adapterPosition) == null
                ) {
                    0
                } else {
                    super.getMovementFlags(recyclerView, viewHolder)
                }
            }

            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Any onMove counts as real movement. The adapter performs the reorder and reports
                // whether it accepted the move.
                categoryDragMoved = true
                val moved = categoryAdapter.move(
                    viewHolder.adapterPosition,
                    target.adapterPosition
                )
                return moved
            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                // An offset of more than 1 px during an active drag marks real movement, so a long
                // press with a slight jitter still opens the editor.
                if (isCurrentlyActive &&
                    actionState == ItemTouchHelper.ACTION_STATE_DRAG &&
                    (kotlin.math.abs(dX) > 1f || kotlin.math.abs(dY) > 1f)
                ) {
                    categoryDragMoved = true
                }
                super.onChildDraw(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
            }

            override fun onSelectedChanged(
                viewHolder: RecyclerView.ViewHolder?,
                actionState: Int
            ) {
                super.onSelectedChanged(viewHolder, actionState)
                // Records where the drag started and resets the movement flag for this gesture.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    categoryDragStart = viewHolder?.adapterPosition ?: RecyclerView.NO_POSITION
                    categoryDragMoved = false
                }
            }

            // A press without movement opens the editor, a real drag stores the new order
            override fun clearView(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ) {
                // The order is saved on the IO dispatcher only if the item ended at a different
                // position than where it started.
                super.clearView(recyclerView, viewHolder)
                if (!categoryDragMoved) {
                    categoryAdapter.categoryAt(categoryDragStart)?.let {
                        openCategoryEditor(it.uuid)
                    }
                } else if (viewHolder.bindingAdapterPosition != categoryDragStart) {
                    lifecycleScope.launch(Dispatchers.IO) {
                        saveCategoryOrder()
                    }
                }
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        }
        val touchHelper = ItemTouchHelper(touchCallback)
        touchHelper.attachToRecyclerView(categoriesRecycler)
    }

    /**
     * Builds a new adapter each time. A selected category that no longer exists is dropped along
     * with its icon, so the button falls back to the amount-based text.
     */
    private fun loadCategories() {
        lifecycleScope.launch {
            val categories = viewModel.getAllCategories(userDto.login)

            categoryAdapter = CashFlowCategoryAdapter(
                onSelect = { category ->
                    selectedCategory = category.name
                    categoryIconPath = category.iconPath
                    updateCategoryButton(category.name)
                    updateCategoryIcon()
                    hideCategories()
                },
                onEdit = { category ->
                    openCategoryEditor(category.uuid)
                },
                onAdd = {
                    openCategoryEditor(null)
                }
            )
            // The selection is cleared before submit, so setSelected below highlights nothing for
            // a deleted category.
            if (selectedCategory != null &&
                categories.none { it.name == selectedCategory }
            ) {
                selectedCategory = null
                categoryIconPath = null
            }
            categoryAdapter.submit(categories)
            categoryAdapter.setSelected(
                categories.firstOrNull { it.name == selectedCategory }?.uuid
            )
            categoriesRecycler.adapter = categoryAdapter
            defaultIncomeName = categories.firstOrNull { it.isDefaultIncome }?.name
            defaultExpenseName = categories.firstOrNull { it.isDefaultExpense }?.name
            defaultIncomeIcon = categories.firstOrNull { it.isDefaultIncome }?.iconPath
            defaultExpenseIcon = categories.firstOrNull { it.isDefaultExpense }?.iconPath
            // A valid selection keeps its name on the button and refreshes its icon. Otherwise the
            // button shows the prompt for a zero amount, or the amount-based default category.
            if (selectedCategory != null) {
                categoryIconPath = categories.firstOrNull { it.name == selectedCategory }?.iconPath
            } else {
                selectCategoryButton.text = if (amount == 0) {
                    getString(R.string.select_categoty)
                } else {
                    getCategory(null, amount, defaultIncomeName, defaultExpenseName)
                }
                categoryIconPath = null
            }
            updateCategoryIcon()

        }
    }

    /**
     * Does nothing until categoryIcon and cashFlowDto exist. The icon order is the explicit
     * category icon, then by sign the default category icon or a built-in code, with zero using
     * the neutral code.
     */
    private fun updateCategoryIcon() {
        if (!::categoryIcon.isInitialized || !::cashFlowDto.isInitialized) return
        val fallbackCode = when {
            categoryIconPath != null -> categoryIconPath!!
            amount > 0 -> defaultIncomeIcon ?: "CAT_INCOME"
            amount < 0 -> defaultExpenseIcon ?: "CAT_EXPENSE"
            else -> "CAT_MONEY"
        }
        CategoryIcons.apply(categoryIcon, fallbackCode)
    }

    private fun toggleCategoriesVisibility() {
        if (isCategoriesVisible) {
            hideCategories()
        } else {
            showCategories()
        }
    }

    private fun showCategories() {
        isCategoriesVisible = true
        categoriesRecycler.visibility = View.VISIBLE
        // The grid is opened and closed through both visibility and layout height, so it takes no
        // space while hidden.
        categoriesRecycler.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        categoriesRecycler.requestLayout()
    }

    private fun hideCategories() {
        isCategoriesVisible = false
        categoriesRecycler.visibility = View.GONE
        categoriesRecycler.layoutParams.height = 0
        categoriesRecycler.requestLayout()
    }

    private fun updateCategoryButton(categoryName: String?) {
        selectCategoryButton.text = categoryName
    }

    /**
     * Checks subscription limits before the editor opens. Creating a category needs
     * canCrudCategories. An unknown uuid, or an edit that canEditCategory forbids, is also
     * refused. Any non-null restriction only shows a toast.
     */
    private fun openCategoryEditor(categoryUuid: String?) {
        hideCategories()
        val category = categoryAdapter.categoryByUuid(categoryUuid)
        val restriction = when {
            categoryUuid == null ->
                if (!userDto.subscription.canCrudCategories) userDto.subscription.nextForCategoryManagement()
                else null
            category == null ->
                userDto.subscription.nextForCategoryManagement()
            !userDto.subscription.canEditCategory(category.isBasic) ->
                if (category.isBasic) userDto.subscription.nextForBasicCategoryUpdate()
                else userDto.subscription.nextForCategoryManagement()
            else -> null
        }
        if (restriction != null) {
            showToast(this, "Доступно с подпиской")
            return
        }
        // After a save the categories are reloaded, so the grid and defaults reflect the change.
        CategoryEditorDialog.show(
            activity = this,
            userDto = userDto,
            category = category,
            onSaved = { loadCategories() }
        )
    }

    /**
     * While the grid is open, a touch outside both the grid and the category button closes it. The
     * event is still dispatched normally in every case.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (isCategoriesVisible) {
            val categoriesRecycler = findViewById<View>(R.id.categories_recycler)
            if (categoriesRecycler != null && isPointInView(ev, categoriesRecycler)) {
                return super.dispatchTouchEvent(ev)
            }
            if (isPointInView(ev, selectCategoryButton)) {
                return super.dispatchTouchEvent(ev)
            }
            hideCategories()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Compares raw screen coordinates against the view's on-screen bounds, with the edges counted
     * as inside.
     */
    private fun isPointInView(ev: MotionEvent, view: View): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val x = ev.rawX
        val y = ev.rawY
        return x >= location[0] && x <= location[0] + view.width &&
                y >= location[1] && y <= location[1] + view.height
    }

    /**
     * Closes the calculator attached in onCreate before the activity is torn down.
     */
    override fun onDestroy() {
        AmountCalculator.dismiss()
        super.onDestroy()
    }
}
