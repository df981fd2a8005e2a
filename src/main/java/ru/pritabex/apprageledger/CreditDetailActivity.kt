/*
 * Shows one stored credit for a user, with its summary figures and full payment schedule. It lets
 * the user adjust the credit through dialogs for early repayments, per-payment interest/principal
 * overrides and a refinancing estimate. onCreate checks the intent extras, wires the list and
 * buttons, then loads the credit asynchronously; load() fetches the early repayments and
 * overrides, rebuilds the schedule through CreditCalculator and refreshes every view. The cached
 * early and overrides lists are shared by the list taps and all dialogs, and every save or delete
 * writes through AppRepository and then calls load() again, with early repayment changes also
 * resyncing reminders. Date picking goes through CreditDateHost: pickCreditDate stores a callback
 * that onComplete consumes once.
 */
package ru.pritabex.apprageledger

import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.CreditScheduleAdapter
import ru.pritabex.apprageledger.constants.BankIcons
import ru.pritabex.apprageledger.credit.CreditCalculator
import ru.pritabex.apprageledger.credit.CreditDateHost
import ru.pritabex.apprageledger.credit.CreditEditor
import ru.pritabex.apprageledger.credit.CreditFormat
import ru.pritabex.apprageledger.credit.CreditScheduleRow
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.manager.CreditReminderScheduler
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Credit
import ru.pritabex.apprageledger.model.entity.CreditEarlyRepayment
import ru.pritabex.apprageledger.model.entity.CreditPaymentOverride
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.BetweenDividerDecoration
import ru.pritabex.apprageledger.utils.styleAppDialog

class CreditDetailActivity : AppCompatActivity(), CreditDateHost {

    companion object {
        /**
         * Intent key for the credit's uuid string; the user travels separately, keyed by the
         * simple class name of UserDto.
         */
        const val EXTRA_CREDIT_UUID = "extra_credit_uuid"
    }

    private lateinit var repository: AppRepository
    private lateinit var credit: Credit
    private lateinit var userDto: UserDto
    /**
     * Pending result handler for the date picker, set in pickCreditDate and cleared after
     * onComplete delivers one date, so a handler is never called twice.
     */
    private var dateCallback: ((LocalDate) -> Unit)? = null
    private lateinit var scheduleAdapter: CreditScheduleAdapter

    /**
     * Cached early repayments and payment overrides from the latest load(); they start empty and
     * are replaced wholesale on each reload.
     */
    private var early: List<CreditEarlyRepayment> = emptyList()
    private var overrides: List<CreditPaymentOverride> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_credit_detail)

        // Keeps a 16 dp margin on every side on top of the system bar insets; at density 2.75 the
        // margin is 44 px, so with a 63 px status bar the top padding becomes 107 px. Returning
        // the insets unconsumed leaves them available to child views.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.credit_detail_root)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val padding = (16 * resources.displayMetrics.density).toInt()
            view.setPadding(
                padding + systemBars.left,
                padding + systemBars.top,
                padding + systemBars.right,
                padding + systemBars.bottom
            )
            insets
        }

        // The user must arrive as a Serializable extra; if it is absent or of another type the
        // activity closes before anything else is set up.
        val serializable = intent.getSerializableExtra(UserDto::class.simpleName)
        val user = serializable as? UserDto
        if (user == null) {
            finish()
            return
        }
        userDto = user
        // Without a credit uuid there is nothing to show, so the screen closes; the repository is
        // created only after both checks pass.
        val creditUuid = intent.getStringExtra(EXTRA_CREDIT_UUID)
        if (creditUuid == null) {
            finish()
            return
        }
        repository = AppRepository(this)

        // Tapping a row opens the early repayment dialog for that row's date, editing the linked
        // early repayment when the row's earlyId is still in the cached list and creating a new
        // one otherwise; a long press edits that row's interest/principal split.
        scheduleAdapter = CreditScheduleAdapter(
            onClick = { row ->
                val existing = row.earlyId?.let { id -> early.firstOrNull { it.id == id } }
                showEarlyDialog(row.date, existing, forPaymentDay = true)
            },
            onLongClick = { row -> showCompositionDialog(row) }
        )
        findViewById<RecyclerView>(R.id.detail_schedule).apply {
            layoutManager = LinearLayoutManager(this@CreditDetailActivity)
            adapter = scheduleAdapter
            addItemDecoration(BetweenDividerDecoration(this@CreditDetailActivity, R.drawable.divider_category))
        }

        // Early repayment and refinancing are gated by the subscription; without it only a toast
        // appears. The dialog defaults to the next payment date, or today when the calculator
        // finds none.
        findViewById<View>(R.id.detail_early).setOnClickListener {
            if (!this@CreditDetailActivity::credit.isInitialized) return@setOnClickListener
            if (!userDto.subscription.canUseCreditTools) { locked(); return@setOnClickListener }
            val date = CreditCalculator.nextPaymentDate(credit, early) ?: LocalDate.now()
            showEarlyDialog(date, null, forPaymentDay = true)
        }
        findViewById<View>(R.id.detail_refinance).setOnClickListener {
            if (!this@CreditDetailActivity::credit.isInitialized) return@setOnClickListener
            if (!userDto.subscription.canUseCreditTools) { locked(); return@setOnClickListener }
            showRefinanceDialog()
        }
        findViewById<View>(R.id.detail_edit).setOnClickListener {
            // After the editor saves, the callback re-reads the credit so the header and schedule
            // reflect the edits.
            if (!this@CreditDetailActivity::credit.isInitialized) return@setOnClickListener
            CreditEditor.show(this, userDto, credit, 0) { reloadCredit() }
        }

        // The credit is fetched by uuid scoped to the user's login; if none matches, the activity
        // finishes, otherwise the first load() fills the screen.
        lifecycleScope.launch {
            val loaded = repository.getCredit(creditUuid, userDto.login)
            if (loaded == null) {
                finish()
                return@launch
            }
            credit = loaded
            load()
        }
    }

    /**
     * Re-reads the credit after an edit; if it can no longer be found, the previous copy and the
     * current screen are kept unchanged.
     */
    private fun reloadCredit() {
        lifecycleScope.launch {
            credit = repository.getCredit(credit.uuid, userDto.login) ?: return@launch
            load()
        }
    }

    private fun format2(value: Double): String =
        String.format(Locale("ru", "RU"), "%.2f", value)

    private fun locked() {
        Toast.makeText(this, "Доступно с подпиской", Toast.LENGTH_SHORT).show()
    }

    /**
     * Refreshes the whole screen from storage: reloads early repayments and overrides into the
     * shared caches, rebuilds the schedule from them, and rewrites the header texts and the list.
     * Every dialog calls it after a save or delete, so dialogs reopen with fresh figures.
     */
    private fun load() {
        lifecycleScope.launch {
            // Guards against running before onCreate's coroutine has assigned credit; reading an
            // unassigned lateinit property would throw.
            if (!this@CreditDetailActivity::credit.isInitialized) return@launch
            early = repository.getEarlyRepayments(userDto.login, credit.uuid)
            overrides = repository.getPaymentOverrides(userDto.login, credit.uuid)
            val schedule = CreditCalculator.buildSchedule(credit, early, overrides)

            findViewById<TextView>(R.id.detail_title).text = credit.title
            findViewById<TextView>(R.id.detail_type).text = credit.creditType.title
            findViewById<TextView>(R.id.detail_rate).text = "Ставка: ${CreditFormat.percent(credit.rate)}"
            BankIcons.apply(findViewById<ImageView>(R.id.detail_bank_icon), credit.bankKey)
            findViewById<TextView>(R.id.detail_overpay).text =
                "Переплата за срок: ${CreditFormat.money(schedule.totalInterest)}"
            findViewById<TextView>(R.id.detail_remaining).text = "Остаток: ${CreditFormat.money(schedule.remaining)}"
            // A remainder of 0.01 or less counts as paid off, absorbing floating point residue
            // from the schedule arithmetic.
            findViewById<TextView>(R.id.detail_payment).text =
                if (schedule.remaining <= 0.01) "Кредит закрыт" else "Платёж: ${CreditFormat.money(schedule.monthlyPayment)}"

            // Uses the same next-date rule as the early repayment button and shows a dash when the
            // calculator returns null.
            val next = CreditCalculator.nextPaymentDate(credit, early)
            findViewById<TextView>(R.id.detail_date).text =
                "Дата платежа: ${next?.let { CreditFormat.date(it) } ?: "—"}"

            scheduleAdapter.submit(schedule.rows)

            // Scroll to the first upcoming row that still has a payment
            val currentIndex = schedule.rows.indexOfFirst { !it.date.isBefore(LocalDate.now()) && it.payment > 0.0 }
            // indexOfFirst returns -1 when every row is past or has a zero payment, so a closed
            // credit is not scrolled. The scroll is deferred by 200 ms so it runs after the list
            // has had a chance to lay out the newly submitted rows, and offset 0 puts that row at
            // the top.
            if (currentIndex >= 0) {
                val list = findViewById<RecyclerView>(R.id.detail_schedule)
                list.postDelayed({
                    (list.layoutManager as? LinearLayoutManager)
                        ?.scrollToPositionWithOffset(currentIndex, 0)
                }, 200)
            }
        }
    }

    /**
     * Lets the user override how one scheduled payment splits into interest and principal. The
     * fields start from a saved override with the same date if there is one, otherwise from the
     * computed row, and a live total shows their sum.
     */
    private fun showCompositionDialog(row: CreditScheduleRow) {
        val view = layoutInflater.inflate(R.layout.dialog_credit_composition, null)
        val dateView = view.findViewById<TextView>(R.id.composition_date)
        val interestInput = view.findViewById<TextInputEditText>(R.id.composition_interest)
        val principalInput = view.findViewById<TextInputEditText>(R.id.composition_principal)
        val totalView = view.findViewById<TextView>(R.id.composition_total)

        val existing = overrides.firstOrNull { it.date == row.date }
        dateView.text = CreditFormat.date(row.date)
        interestInput.setText(format2(existing?.interest ?: row.interest))
        principalInput.setText(format2(existing?.principal ?: row.principal))

        // Unparseable fields count as zero in the total: interest "1200,5" with an empty principal
        // shows 1200.50. Real validation happens only on save.
        fun updateTotal() {
            val interest = interestInput.text?.toString()?.replace(',', '.')?.toDoubleOrNull() ?: 0.0
            val principal = principalInput.text?.toString()?.replace(',', '.')?.toDoubleOrNull() ?: 0.0
            totalView.text = "Итого: ${CreditFormat.money(interest + principal)}"
        }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { updateTotal() }
            override fun afterTextChanged(s: Editable?) {}
        }
        // The watchers are attached after the fields are prefilled, so the explicit updateTotal
        // call below is what shows the initial sum.
        interestInput.addTextChangedListener(watcher)
        principalInput.addTextChangedListener(watcher)
        updateTotal()

        // The buttons get null listeners here and real ones in the show listener, because
        // getButton returns them only once the dialog is shown. Replacing their click listener
        // also stops the dialog from closing on its own, so a failed validation keeps it open. A
        // null neutral label means no reset button when nothing is saved.
        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle("Состав платежа")
            .setView(view)
            .setPositiveButton("Сохранить", null)
            .setNegativeButton("Отмена", null)
            .setNeutralButton(if (existing != null) "Сбросить" else null, null)
            .create()

        dialog.setOnShowListener {
            if (existing != null) {
                // Reset deletes the saved override, so after the reload the row falls back to the
                // calculator's split.
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setOnClickListener {
                    lifecycleScope.launch {
                        repository.deletePaymentOverride(existing.id, userDto.login)
                        dialog.dismiss()
                        load()
                    }
                }
            }
            // Both values must parse and be non-negative; zero is allowed, so a payment can be all
            // interest. The override is keyed to the row's date, and the dialog closes only after
            // the write completes.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val interest = interestInput.text?.toString()?.replace(',', '.')?.toDoubleOrNull()
                val principal = principalInput.text?.toString()?.replace(',', '.')?.toDoubleOrNull()
                if (interest == null || interest < 0) { interestInput.error = "!"; return@setOnClickListener }
                if (principal == null || principal < 0) { principalInput.error = "!"; return@setOnClickListener }
                lifecycleScope.launch {
                    repository.savePaymentOverride(
                        CreditPaymentOverride(
                            userLogin = userDto.login,
                            creditUuid = credit.uuid,
                            date = row.date,
                            interest = interest,
                            principal = principal
                        )
                    )
                    dialog.dismiss()
                    load()
                }
            }
        }
        dialog.show()
        styleAppDialog(dialog)
    }

    /**
     * Creates or edits an early repayment. The user enters either the whole sum paid on the
     * payment day, regular payment included, or a standalone amount on any date; only the
     * principal part is stored. The next payment date and the monthly payment are computed once
     * from the cached lists when the dialog opens and stay fixed while it is open.
     */
    private fun showEarlyDialog(initialDate: LocalDate, existingEarly: CreditEarlyRepayment?, forPaymentDay: Boolean = true) {
        val view = layoutInflater.inflate(R.layout.dialog_credit_early, null)
        val amountInput = view.findViewById<TextInputEditText>(R.id.early_amount)
        val amountLayout = view.findViewById<TextInputLayout>(R.id.early_amount_layout)
        val modeTerm = view.findViewById<RadioButton>(R.id.early_mode_term)
        val modePayment = view.findViewById<RadioButton>(R.id.early_mode_payment)
        val modeWhenPayment = view.findViewById<RadioButton>(R.id.early_when_payment)
        val modeWhenSeparate = view.findViewById<RadioButton>(R.id.early_when_separate)
        val whenGroup = view.findViewById<RadioGroup>(R.id.early_when)
        val dateView = view.findViewById<TextView>(R.id.early_date)
        val preview = view.findViewById<TextView>(R.id.early_preview)

        val paymentDay = CreditCalculator.nextPaymentDate(credit, early) ?: LocalDate.now()
        val monthlyPayment = CreditCalculator.buildSchedule(credit, early, overrides).monthlyPayment

        var pickedDate = existingEarly?.date ?: initialDate
        // An existing entry counts as paid together with the regular payment only if its date
        // equals the next payment date; a new one follows forPaymentDay. Otherwise the separate
        // option is preselected.
        val samePaymentDay = if (existingEarly != null) existingEarly.date == paymentDay else forPaymentDay
        if (!samePaymentDay) modeWhenSeparate.isChecked = true

        // Switches the amount hint to match the selected option and, for the payment-day option,
        // snaps the date back to the payment day (initialDate when forPaymentDay is set),
        // discarding any date picked earlier.
        fun applyLabels() {
            val paymentInclusive = modeWhenPayment.isChecked
            amountLayout.hint = if (paymentInclusive) "Общая сумма платежа" else "Сумма досрочки"
            if (paymentInclusive) {
                pickedDate = if (forPaymentDay) initialDate else paymentDay
                dateView.text = "Дата: ${CreditFormat.date(pickedDate)}"
            }
        }

        // Recomputes the before/after term and payment preview for the entered amount. In
        // payment-day mode the regular payment is subtracted first: with a monthly payment of
        // 5000, entering 15000 previews 10000 of early principal, while 4000 gives -1000 and shows
        // the too-small message instead.
        fun updatePreview() {
            val raw = amountInput.text?.toString()?.replace(',', '.')?.toDoubleOrNull()
            if (raw == null) { preview.text = ""; return }
            // On the payment day the entered sum includes the regular payment
            val principalPortion = if (modeWhenPayment.isChecked) raw - monthlyPayment else raw
            if (principalPortion <= 0) {
                preview.text = if (modeWhenPayment.isChecked) "Сумма должна быть больше платежа" else ""
                return
            }
            val mode = if (modeTerm.isChecked) "REDUCE_TERM" else "REDUCE_PAYMENT"
            val result = CreditCalculator.previewEarly(credit, early, principalPortion, mode, pickedDate)
            preview.text =
                "Досрочно: ${CreditFormat.money(principalPortion)}\n" +
                    "Срок: ${result.beforeMonths} → ${result.afterMonths} мес.\n" +
                    "Платёж: ${CreditFormat.money(result.beforePayment)} → ${CreditFormat.money(result.afterPayment)}"
        }

        // Initial state is set before any listener is attached, so these changes trigger no
        // preview or label updates.
        applyLabels()
        if (existingEarly?.mode == "REDUCE_PAYMENT") modePayment.isChecked = true
        // Stored amounts are principal only, so an entry on the payment day is shown with the
        // monthly payment added back: a stored 10000 with a 5000 payment appears as "15000,00",
        // and saving subtracts the 5000 again.
        amountInput.setText(
            existingEarly?.let { if (it.date == paymentDay) it.amount + monthlyPayment else it.amount }?.let { format2(it) } ?: ""
        )
        dateView.text = "Дата: ${CreditFormat.date(pickedDate)}"

        // Choosing the payment-day option re-applies the labels and resets the date; choosing the
        // separate option only changes the hint and keeps the current date.
        whenGroup.setOnCheckedChangeListener { _, checkedId ->
            if (checkedId == R.id.early_when_payment) applyLabels() else amountLayout.hint = "Сумма досрочки"
            updatePreview()
        }
        // Picking a date always switches to the separate option, because the payment-day option
        // pins the date to the payment day; checking that radio also triggers the group listener
        // above.
        dateView.setOnClickListener {
            pickCreditDate(pickedDate) { date ->
                modeWhenSeparate.isChecked = true
                amountLayout.hint = "Сумма досрочки"
                pickedDate = date
                dateView.text = "Дата: ${CreditFormat.date(date)}"
                updatePreview()
            }
        }
        amountInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { updatePreview() }
            override fun afterTextChanged(s: Editable?) {}
        })
        modeTerm.setOnCheckedChangeListener { _, _ -> updatePreview() }
        modePayment.setOnCheckedChangeListener { _, _ -> updatePreview() }

        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(if (existingEarly == null) "Досрочное погашение" else "Изменить досрочку")
            .setView(view)
            .setPositiveButton("Сохранить", null)
            .setNegativeButton("Отмена", null)
            .setNeutralButton(if (existingEarly == null) null else "Удалить", null)
            .create()

        dialog.setOnShowListener {
            if (existingEarly != null) {
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setOnClickListener {
                    lifecycleScope.launch {
                        repository.deleteEarlyRepayment(existingEarly.id, userDto.login)
                        dialog.dismiss()
                        load()
                        CreditReminderScheduler.sync(this@CreditDetailActivity)
                    }
                }
            }
            // Validation mirrors the preview: the amount must be positive, its principal part must
            // stay positive after the regular payment is subtracted in payment-day mode, and it
            // must not exceed the current remaining balance with overrides applied. With 80000
            // remaining, a separate 90000 is rejected.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val raw = amountInput.text?.toString()?.replace(',', '.')?.toDoubleOrNull()
                if (raw == null || raw <= 0) { amountInput.error = "Введите сумму"; return@setOnClickListener }
                val principalPortion = if (modeWhenPayment.isChecked) raw - monthlyPayment else raw
                if (principalPortion <= 0) { amountInput.error = "Сумма должна быть больше платежа"; return@setOnClickListener }
                val remaining = CreditCalculator.buildSchedule(credit, early, overrides).remaining
                if (principalPortion > remaining) { amountInput.error = "Больше остатка"; return@setOnClickListener }
                it.isEnabled = false
                lifecycleScope.launch {
                    // An existing entry is copied with the new date, amount and mode, so the id of
                    // the entry being edited is kept; a new entry is built from the same values,
                    // which makes the copy a no-op for it.
                    val entry = (existingEarly ?: CreditEarlyRepayment(
                        userLogin = userDto.login,
                        creditUuid = credit.uuid,
                        date = pickedDate,
                        amount = principalPortion,
                        mode = if (modeTerm.isChecked) "REDUCE_TERM" else "REDUCE_PAYMENT"
                    )).copy(
                        date = pickedDate,
                        amount = principalPortion,
                        mode = if (modeTerm.isChecked) "REDUCE_TERM" else "REDUCE_PAYMENT"
                    )
                    repository.saveEarlyRepayment(entry)
                    dialog.dismiss()
                    load()
                    // Reminders are resynced after saving because the next payment date is
                    // computed from the early repayments, and it is computed that way both here
                    // and in the calculator.
                    CreditReminderScheduler.sync(this@CreditDetailActivity)
                }
            }
        }
        dialog.show()
        styleAppDialog(dialog)
    }

    /**
     * Estimates refinancing of the current balance at a new rate and term. The fields start from
     * the credit's rate, with a trailing "%" dropped if present, and its full term, and the result
     * is recomputed on every edit.
     */
    private fun showRefinanceDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_credit_refinance, null)
        val rateInput = view.findViewById<TextInputEditText>(R.id.refinance_rate)
        val termInput = view.findViewById<TextInputEditText>(R.id.refinance_term)
        val result = view.findViewById<TextView>(R.id.refinance_result)

        val remaining = CreditCalculator.buildSchedule(credit, early, overrides).remaining
        rateInput.setText(CreditFormat.percent(credit.rate).removeSuffix("%"))
        termInput.setText(credit.termMonths.toString())

        // Leaves the previous result in place while either field fails to parse, and clears it for
        // a term of zero or less, before CreditCalculator.refinance is called.
        fun recalc() {
            val rate = rateInput.text?.toString()?.replace(',', '.')?.toDoubleOrNull() ?: return
            val term = termInput.text?.toString()?.trim()?.toIntOrNull() ?: return
            if (term <= 0) { result.text = ""; return }
            val refinance = CreditCalculator.refinance(credit, early, rate, term)
            result.setTextColor(getColor(R.color.grey))
            val saving = CreditFormat.money(refinance.totalSaving)
            val colored = "Остаток: ${CreditFormat.money(remaining)}\n" +
                "Платёж: ${CreditFormat.money(refinance.oldPayment)} → ${CreditFormat.money(refinance.newPayment)}\n" +
                "Переплата: ${CreditFormat.money(refinance.oldInterestLeft)} → ${CreditFormat.money(refinance.newInterest)}\n" +
                "Выгода за новый срок: $saving"
            val span = SpannableString(colored)
            // The saving text is found with lastIndexOf because the same formatted sum can appear
            // earlier in the message, for example when the saving equals the remaining balance;
            // the saving line is last, so the last match is the right one. Green marks a
            // non-negative saving, red a loss.
            val diffStart = colored.lastIndexOf(saving)
            if (diffStart >= 0) span.setSpan(
                ForegroundColorSpan(
                    getColor(if (refinance.totalSaving >= 0) R.color.green_dark else R.color.soft_red)
                ),
                diffStart,
                diffStart + saving.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            result.text = span
        }

        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { recalc() }
            override fun afterTextChanged(s: Editable?) {}
        }
        rateInput.addTextChangedListener(watcher)
        termInput.addTextChangedListener(watcher)

        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle("Рефинансирование")
            .setView(view)
            .setPositiveButton("Закрыть", null)
            .create()
        // The watchers fire only on later edits, so the first result is computed when the dialog
        // appears; the single button just closes it.
        dialog.setOnShowListener { recalc() }
        dialog.show()
        styleAppDialog(dialog)
    }

    /**
     * Only one picker callback is kept, so opening a second picker before the first completes
     * replaces the first one's handler.
     */
    override fun pickCreditDate(initial: LocalDate, onPicked: (LocalDate) -> Unit) {
        dateCallback = onPicked
        val picker = ChangeDateFragment()
        picker.selectedDate = initial
        picker.show(supportFragmentManager, "credit_date")
    }

    /**
     * Turns the picked day, month and year into a date, hands it to the pending callback and
     * clears it. LocalDate.of expects the month as 1–12 and throws on an impossible date.
     */
    override fun onComplete(day: Int, month: Int, year: Int) {
        val date = LocalDate.of(year, month, day)
        dateCallback?.invoke(date)
        dateCallback = null
    }
}
