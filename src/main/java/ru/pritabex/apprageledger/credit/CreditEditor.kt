/*
 * Runs a modal dialog for creating or editing a credit, covering bank, type, amounts, dates and
 * reminder settings, and saves it through the repository. `show` inflates the form and fills it
 * from an existing credit or defaults. It wires watchers that recompute a live payment and
 * overpayment preview through `updatePreview` on every edit. The end icons and the save button
 * route to `calculate`, which solves for one of principal, rate, term or payment from the other
 * three. Dates, bank and type live in local vars captured by the listeners, so every callback
 * reads their current values.
 */
package ru.pritabex.apprageledger.credit

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.time.LocalDate
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.constants.BankIcons
import ru.pritabex.apprageledger.constants.BankInfo
import ru.pritabex.apprageledger.constants.Banks
import ru.pritabex.apprageledger.manager.CreditReminderScheduler
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Credit
import ru.pritabex.apprageledger.model.entity.CreditType
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.styleAppDialog

object CreditEditor {

    /**
     * Strips non-breaking and ordinary whitespace, percent and rouble signs, and turns a decimal
     * comma into a dot. For example, "1 234,56 ₽" becomes "1234.56", which parses to 1234.56.
     * Returns null for null or unparseable text.
     */
    private fun parseDecimal(raw: String?): Double? =
        raw?.replace('\u00A0', ' ')
            ?.replace("\\s".toRegex(), "")
            ?.replace(",", ".")
            ?.replace("%", "")
            ?.replace("₽", "")
            ?.toDoubleOrNull()

    /**
     * Rounds to two decimals through an integer scale: 3.14159 becomes 314.159, which rounds to
     * 314, giving 3.14.
     */
    private fun round2(value: Double): Double =
        (value * 100.0).roundToInt() / 100.0

    /**
     * Formats with the Russian locale, so the decimal separator is a comma. It then inserts a
     * space every three digits of the whole part by reversing, chunking and reversing back. For
     * example, 1234567.891 becomes "1234567,89", which becomes "1 234 567,89".
     */
    private fun formatAmount(value: Double): String {
        val formatted = String.format(Locale("ru", "RU"), "%.2f", value)
        val parts = formatted.split(",")
        val whole = parts[0].reversed().chunked(3).joinToString(" ").reversed()
        return if (parts.size > 1) "$whole,${parts[1]}" else whole
    }

    // Groups the integer part in threes and keeps at most two fraction digits after a comma.
    private fun groupInput(raw: String): String {
        // Both comma and dot are treated as the decimal separator, and only the first one splits
        // the text. For example, "1234567,891" yields the parts "1234567" and "891", giving "1 234
        // 567,89".
        val cleaned = raw.replace(" ", "").replace('\u00A0', ' ').replace(',', '.')
        val parts = cleaned.split('.', limit = 2)
        val intDigits = parts[0].filter { it.isDigit() }
        // Text whose integer part has no digits, such as ",5", collapses to an empty string.
        if (intDigits.isEmpty()) return ""
        val grouped = intDigits.reversed().chunked(3).joinToString(" ").reversed()
        // A trailing separator with no digits, as in "12,", is kept as "12,", so the user can go
        // on typing the fraction.
        return if (parts.size > 1) "$grouped,${parts[1].filter { it.isDigit() }.take(2)}" else grouped
    }

    /**
     * Opens the editor. A null `existing` means a new credit. `existingCount` is checked against
     * the subscription limit, and `onSaved` runs after a successful save.
     */
    fun show(
        activity: AppCompatActivity,
        userDto: UserDto,
        existing: Credit?,
        existingCount: Int,
        onSaved: () -> Unit,
    ) {
        val sub = userDto.subscription
        // The subscription limit applies only when creating. Editing an existing credit is always
        // allowed, and a null `creditLimit` means no limit.
        if (existing == null && sub.creditLimit != null && existingCount >= sub.creditLimit!!) {
            android.widget.Toast.makeText(activity, "Доступно с подпиской", android.widget.Toast.LENGTH_SHORT).show()
            return
        }
        val view = activity.layoutInflater.inflate(R.layout.dialog_credit_edit, null)
        val typeField = view.findViewById<MaterialAutoCompleteTextView>(R.id.credit_edit_type)
        val bankRow = view.findViewById<android.widget.LinearLayout>(R.id.credit_edit_bank_row)
        val bankIcon = view.findViewById<android.widget.ImageView>(R.id.credit_edit_bank_icon)
        val titleInput = view.findViewById<TextInputEditText>(R.id.credit_edit_title)
        val principalInput = view.findViewById<TextInputEditText>(R.id.credit_edit_principal)
        val termInput = view.findViewById<TextInputEditText>(R.id.credit_edit_term)
        val rateInput = view.findViewById<TextInputEditText>(R.id.credit_edit_rate)
        val paymentInput = view.findViewById<TextInputEditText>(R.id.credit_edit_payment)
        val principalLayout = view.findViewById<TextInputLayout>(R.id.credit_edit_principal_layout)
        val rateLayout = view.findViewById<TextInputLayout>(R.id.credit_edit_rate_layout)
        val termLayout = view.findViewById<TextInputLayout>(R.id.credit_edit_term_layout)
        val paymentLayout = view.findViewById<TextInputLayout>(R.id.credit_edit_payment_layout)
        val issueDateBtn = view.findViewById<TextView>(R.id.credit_edit_issue_date)
        val firstDateBtn = view.findViewById<TextView>(R.id.credit_edit_first_date)
        val notifySwitch = view.findViewById<SwitchMaterial>(R.id.credit_edit_notify)
        val notifyDaysField = view.findViewById<TextInputEditText>(R.id.credit_edit_notify_days)
        val notifyHourField = view.findViewById<TextInputEditText>(R.id.credit_edit_notify_hour)
        val resultView = view.findViewById<TextView>(R.id.credit_edit_result)
        val overpayView = view.findViewById<TextView>(R.id.credit_edit_overpay)

        // Falls back to the bank with key "base" when the credit has no bank or an unknown one.
        // The `!!` requires that entry to exist in `Banks`.
        var selectedBank = Banks.byKey(existing?.bankKey) ?: Banks.byKey("base")!!
        renderBank(bankIcon, selectedBank)

        // Builds a bank picker from scratch on each tap: a scrollable list, 420dp tall, with one
        // clickable icon-and-name row per entry in `Banks.ALL`.
        bankRow.setOnClickListener {
            val container = android.widget.LinearLayout(activity).apply {
                orientation = android.widget.LinearLayout.VERTICAL
                setPadding(dp(activity, 8), dp(activity, 4), dp(activity, 8), dp(activity, 8))
            }
            val scroll = android.widget.ScrollView(activity).apply {
                addView(container)
                layoutParams = android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    dp(activity, 420),
                )
            }
            // Declared before the rows are built, so each row's click listener can dismiss the
            // dialog. It is assigned only after all rows exist.
            var sheet: AlertDialog? = null
            for (bank in Banks.ALL) {
                container.addView(android.widget.LinearLayout(activity).apply {
                    orientation = android.widget.LinearLayout.HORIZONTAL
                    gravity = android.view.Gravity.CENTER_VERTICAL
                    setPadding(dp(activity, 12), dp(activity, 8), dp(activity, 12), dp(activity, 8))
                    isClickable = true
                    val ripple = android.util.TypedValue()
                    // Uses the theme's selectable background for the ripple when the attribute
                    // resolves. If the resource id is 0, the row keeps no background.
                    activity.theme.resolveAttribute(android.R.attr.selectableItemBackground, ripple, true)
                    if (ripple.resourceId != 0) setBackgroundResource(ripple.resourceId)
                    addView(android.widget.ImageView(activity).apply {
                        layoutParams = android.widget.LinearLayout.LayoutParams(
                            dp(activity, 40), dp(activity, 40),
                        )
                        scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
                        BankIcons.apply(this, bank.key)
                    })
                    addView(android.widget.TextView(activity).apply {
                        text = bank.name
                        textSize = 17f
                        setTextColor(activity.getColor(R.color.purple))
                        setPadding(dp(activity, 12), 0, 0, 0)
                    })
                    // Picking a row updates the captured `selectedBank`, which the save path
                    // reads, and closes the picker.
                    setOnClickListener {
                        selectedBank = bank
                        renderBank(bankIcon, selectedBank)
                        sheet?.dismiss()
                    }
                })
            }
            sheet = MaterialAlertDialogBuilder(activity, R.style.AppDialogTheme)
                .setTitle("Выберите банк")
                .setView(scroll)
                .setNegativeButton("Отмена", null)
                .create()
            sheet.show()
            styleAppDialog(sheet)
        }

        val types = CreditType.entries
        // `indexOf` returns -1 when the stored type is not among the entries, and `coerceAtLeast`
        // turns that into the first entry.
        var selectedType = types.indexOf(CreditType.from(existing?.type)).coerceAtLeast(0)
        typeField.setText(types[selectedType].title, false)
        // Makes the field non-editable so it acts only as a tap target opening the list dialog
        // below.
        typeField.isFocusable = false
        typeField.isCursorVisible = false
        typeField.inputType = 0
        typeField.setOnClickListener {
            MaterialAlertDialogBuilder(activity, R.style.AppDialogTheme)
                .setTitle("Тип кредита")
                .setItems(types.map { it.title }.toTypedArray()) { _, which ->
                    selectedType = which
                    typeField.setText(types[which].title, false)
                }
                .show()
        }

        var issueDate = existing?.issueDate ?: LocalDate.now()
        // A new credit defaults to issue today and a first payment one month later.
        var firstDate = existing?.firstPaymentDate ?: issueDate.plusMonths(1)
        renderDate(issueDateBtn, issueDate, firstDateBtn, firstDate)

        titleInput.setText(existing?.title ?: "")
        principalInput.setText(existing?.let { formatAmount(it.principal) } ?: "")
        termInput.setText(existing?.termMonths?.toString() ?: "")
        rateInput.setText(existing?.let { CreditFormat.percent(it.rate).removeSuffix("%") } ?: "")
        paymentInput.setText(existing?.let { formatAmount(it.monthlyPayment) } ?: "")
        notifySwitch.isChecked = existing?.notifyEnabled ?: false
        notifyDaysField.setText((existing?.notifyDaysBefore ?: 0).toString())
        notifyHourField.setText((existing?.notifyHour ?: 12).toString())

        // Each end icon asks `calculate` to solve for its own field from the other three. The
        // dates are read from the captured vars at tap time.
        principalLayout.setEndIconOnClickListener {
            calculate(principalLayout, rateLayout, termLayout, paymentLayout, principalInput, rateInput,
                termInput, paymentInput, activity, resultView, overpayView, userDto, issueDate, firstDate,
                focused = "principal")
        }
        rateLayout.setEndIconOnClickListener {
            calculate(principalLayout, rateLayout, termLayout, paymentLayout, principalInput, rateInput,
                termInput, paymentInput, activity, resultView, overpayView, userDto, issueDate, firstDate,
                focused = "rate")
        }
        termLayout.setEndIconOnClickListener {
            calculate(principalLayout, rateLayout, termLayout, paymentLayout, principalInput, rateInput,
                termInput, paymentInput, activity, resultView, overpayView, userDto, issueDate, firstDate,
                focused = "term")
        }
        paymentLayout.setEndIconOnClickListener {
            calculate(principalLayout, rateLayout, termLayout, paymentLayout, principalInput, rateInput,
                termInput, paymentInput, activity, resultView, overpayView, userDto, issueDate, firstDate,
                focused = "payment")
        }

        // One shared watcher for all four numeric fields that refreshes the preview on every
        // keystroke.
        val refresh = object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updatePreview(principalInput, termInput, resultView, overpayView, rateInput,
                    paymentInput, userDto, issueDate, firstDate)
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        }
        principalInput.addTextChangedListener(refresh)
        termInput.addTextChangedListener(refresh)
        rateInput.addTextChangedListener(refresh)
        paymentInput.addTextChangedListener(refresh)

        // One-element array used as a mutable flag shared by both grouping watchers. Calling
        // `setText` inside `onTextChanged` re-enters the watchers, and the flag makes that nested
        // call return at once instead of reformatting again.
        val reformatting = booleanArrayOf(false)
        fun attachGrouping(field: TextInputEditText) {
            field.addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (reformatting[0]) return
                    val text = s?.toString() ?: return
                    if (text.isEmpty()) return
                    val grouped = groupInput(text)
                    if (grouped != text) {
                        reformatting[0] = true
                        field.setText(grouped)
                        // Moves the cursor to the end, because replacing the text resets the
                        // selection.
                        field.setSelection(grouped.length)
                        reformatting[0] = false
                    }
                }
                override fun afterTextChanged(s: android.text.Editable?) {}
            })
        }
        attachGrouping(principalInput)
        attachGrouping(paymentInput)

        // Turns the switch back off when the subscription lacks notifications. That reset fires
        // this listener again with `on` false, which does nothing.
        notifySwitch.setOnCheckedChangeListener { _, on ->
            if (on && !sub.canCreditNotifications) {
                notifySwitch.isChecked = false
                android.widget.Toast.makeText(activity, "Доступно с подпиской", android.widget.Toast.LENGTH_SHORT).show()
            }
        }

        // Choosing a new issue date always moves the first payment to one month after it,
        // discarding any separately chosen first date. The date picker works only when the
        // activity implements `CreditDateHost`; otherwise the tap does nothing.
        issueDateBtn.setOnClickListener {
            (activity as? CreditDateHost)?.pickCreditDate(issueDate) { picked ->
                issueDate = picked
                firstDate = picked.plusMonths(1)
                renderDate(issueDateBtn, issueDate, firstDateBtn, firstDate)
                updatePreview(principalInput, termInput, resultView, overpayView, rateInput,
                    paymentInput, userDto, issueDate, firstDate)
            }
        }
        firstDateBtn.setOnClickListener {
            (activity as? CreditDateHost)?.pickCreditDate(firstDate) { picked ->
                firstDate = picked
                renderDate(issueDateBtn, issueDate, firstDateBtn, firstDate)
                updatePreview(principalInput, termInput, resultView, overpayView, rateInput,
                    paymentInput, userDto, issueDate, firstDate)
            }
        }

        // The positive button gets a null listener here and a real one after show. That way a
        // failed validation leaves the dialog open instead of closing it automatically.
        val dialog = MaterialAlertDialogBuilder(activity, R.style.AppDialogTheme)
            .setTitle(if (existing == null) "Новый кредит" else "Изменить кредит")
            .setView(view)
            .setPositiveButton("Сохранить", null)
            .setNegativeButton("Отмена", null)
            .create()

        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Notify days and hour default to 0 and 12 when blank or non-numeric, matching the
                // values the form was filled with.
                val title = titleInput.text?.toString()?.trim().orEmpty()
                val principal = parseDecimal(principalInput.text?.toString())
                val term = termInput.text?.toString()?.trim()?.toIntOrNull()
                val notifyDays = notifyDaysField.text?.toString()?.trim()?.toIntOrNull() ?: 0
                val notifyHour = notifyHourField.text?.toString()?.trim()?.toIntOrNull() ?: 12
                val rate = parseDecimal(rateInput.text?.toString())
                val payment = parseDecimal(paymentInput.text?.toString())

                // Checks run in order, and only the first failing field gets an error before
                // returning. Title, principal, term and notify errors go on the input, while rate
                // and payment errors go on the layout.
                if (title.isEmpty()) { titleInput.error = "Введите название"; return@setOnClickListener }
                if (principal == null || principal <= 0) { principalInput.error = "Введите сумму"; return@setOnClickListener }
                if (term == null || term <= 0) { termInput.error = "Введите срок"; return@setOnClickListener }
                if (notifyDays !in 0..30) { notifyDaysField.error = "0…30"; return@setOnClickListener }
                if (notifyHour !in 0..23) { notifyHourField.error = "0…23"; return@setOnClickListener }

                // Saves only when both rate and payment are filled; otherwise computes the missing one.
                when {
                    rate != null && payment != null -> {
                        if (rate < 0 || rate > 100) { rateLayout.error = "0…100"; return@setOnClickListener }
                        if (payment <= 0) { paymentLayout.error = "!"; return@setOnClickListener }
                        // For a new credit, a fresh `Credit` is built only as the base for `copy`.
                        // For an existing one, fields not listed in the `copy` below keep their
                        // stored values.
                        val base = existing ?: Credit(
                            userLogin = userDto.login, title = title,
                            bankKey = selectedBank.key, bankName = selectedBank.name,
                            principal = principal, rate = rate, termMonths = term,
                            monthlyPayment = payment,
                            issueDate = issueDate, firstPaymentDate = firstDate,
                            paymentDay = firstDate.dayOfMonth,
                        )
                        val result = base.copy(
                            type = types[selectedType].name,
                            title = title, bankKey = selectedBank.key, bankName = selectedBank.name,
                            principal = principal, rate = rate, termMonths = term,
                            monthlyPayment = payment,
                            issueDate = issueDate, firstPaymentDate = firstDate,
                            paymentDay = firstDate.dayOfMonth,
                            notifyEnabled = notifySwitch.isChecked,
                            notifyDaysBefore = notifyDays,
                            notifyHour = notifyHour,
                        )
                        // Inside the coroutine the steps run in this order: save, close the
                        // dialog, notify the caller, then resync reminders after the saved credit
                        // is written.
                        it.isEnabled = false
                        activity.lifecycleScope.launch {
                            AppRepository(activity).saveCredit(result)
                            dialog.dismiss()
                            onSaved()
                            CreditReminderScheduler.sync(activity)
                        }
                    }
                    // With only the rate filled, the payment is computed into its field and
                    // nothing is saved. The user must press save again to store it.
                    rate != null -> calculate(principalLayout, rateLayout, termLayout, paymentLayout,
                        principalInput, rateInput, termInput, paymentInput, activity, resultView,
                        overpayView, userDto, issueDate, firstDate, focused = "payment")
                    // With only the payment filled, the rate is computed instead, with the same
                    // need for a second save.
                    payment != null -> calculate(principalLayout, rateLayout, termLayout, paymentLayout,
                        principalInput, rateInput, termInput, paymentInput, activity, resultView,
                        overpayView, userDto, issueDate, firstDate, focused = "rate")
                    else -> { rateLayout.error = "!"; paymentLayout.error = "!" }
                }
            }
        }
        dialog.show()
        styleAppDialog(dialog)
        // Shows the initial preview, for example the payment and overpayment of an existing
        // credit, without waiting for an edit.
        updatePreview(principalInput, termInput, resultView, overpayView, rateInput,
            paymentInput, userDto, issueDate, firstDate)
    }

    /**
     * Converts dp to pixels and truncates: 8dp at a density of 2.75 gives 22px.
     */
    private fun dp(context: android.content.Context, value: Int): Int =
        (value * context.resources.displayMetrics.density).toInt()

    private fun renderBank(view: android.widget.ImageView, bank: BankInfo) {
        BankIcons.apply(view, bank.key)
    }

    private fun renderDate(issueView: TextView, issue: LocalDate, firstView: TextView, first: LocalDate) {
        issueView.text = "Дата выдачи: ${CreditFormat.date(issue)}"
        firstView.text = "Первый платёж: ${CreditFormat.date(first)}"
    }

    /**
     * Fills the payment and overpayment labels, or clears both when principal or term is missing
     * or not positive. A typed rate wins over one derived from the payment, and a typed payment
     * wins over the annuity formula. Both typed values are used as they are, even if they
     * disagree.
     */
    private fun updatePreview(
        principalInput: TextInputEditText,
        termInput: TextInputEditText,
        resultView: TextView,
        overpayView: TextView,
        rateInput: TextInputEditText,
        paymentInput: TextInputEditText,
        dto: UserDto,
        issueDate: LocalDate,
        firstDate: LocalDate,
    ) {
        val principal = parseDecimal(principalInput.text?.toString())
        val term = termInput.text?.toString()?.trim()?.toIntOrNull()
        if (principal == null || principal <= 0 || term == null || term <= 0) {
            resultView.text = ""; overpayView.text = ""; return
        }
        val rate = parseDecimal(rateInput.text?.toString())
            ?: parseDecimal(paymentInput.text?.toString())?.let {
                // With no rate typed, the rate is derived from principal, term and typed payment.
                // A null result clears the preview on the next check.
                CreditCalculator.annualRateFromPayment(principal, term, it)
            }
        if (rate == null || rate < 0) { resultView.text = ""; overpayView.text = ""; return }
        val payment = parseDecimal(paymentInput.text?.toString())
            ?: CreditCalculator.annuityPayment(principal, rate, term)
        if (payment <= 0) { resultView.text = ""; overpayView.text = ""; return }
        resultView.text = "Платёж: ${CreditFormat.money(payment)}"
        // A throwaway credit built only so the schedule can report total interest. Its title and
        // the missing bank fields do not matter here.
        val credit = Credit(
            userLogin = dto.login, title = "preview",
            principal = principal, rate = rate, termMonths = term,
            monthlyPayment = payment, issueDate = issueDate, firstPaymentDate = firstDate,
            paymentDay = firstDate.dayOfMonth,
        )
        val schedule = CreditCalculator.buildSchedule(credit)
        overpayView.text = "Переплата: ${CreditFormat.money(schedule.totalInterest)}"
    }

    /**
     * Solves for the field named by `focused` from the other three, writes the result only if it
     * differs, and then refreshes the preview. Any other `focused` value only clears errors and
     * refreshes the preview.
     */
    private fun calculate(
        principalLayout: TextInputLayout,
        rateLayout: TextInputLayout,
        termLayout: TextInputLayout,
        paymentLayout: TextInputLayout,
        principalInput: TextInputEditText,
        rateInput: TextInputEditText,
        termInput: TextInputEditText,
        paymentInput: TextInputEditText,
        activity: AppCompatActivity,
        resultView: TextView,
        overpayView: TextView,
        dto: UserDto,
        issueDate: LocalDate,
        firstDate: LocalDate,
        focused: String,
    ) {
        principalLayout.error = null
        rateLayout.error = null
        termLayout.error = null
        paymentLayout.error = null
        // Invalid values become null: principal, term and payment must be positive, while a rate
        // of 0 is accepted.
        val principal = parseDecimal(principalInput.text?.toString())?.takeIf { it > 0 }
        val rate = parseDecimal(rateInput.text?.toString())?.takeIf { it >= 0 }
        val term = termInput.text?.toString()?.trim()?.toIntOrNull()?.takeIf { it > 0 }
        val payment = parseDecimal(paymentInput.text?.toString())?.takeIf { it > 0 }

        // Returns true only when every pair is valid. Otherwise it marks each invalid layout with
        // "!" and shows a single toast. The `!!` below relies on this check having passed.
        fun fail(vararg pairs: Pair<Boolean, TextInputLayout>): Boolean {
            val ok = pairs.all { it.first }
            if (!ok) {
                pairs.forEach { (valid, layout) -> if (!valid) layout.error = "!" }
                android.widget.Toast.makeText(activity, "Заполните остальные поля", android.widget.Toast.LENGTH_SHORT).show()
            }
            return ok
        }

        when (focused) {
            "principal" -> {
                if (!fail((rate != null) to rateLayout, (term != null) to termLayout, (payment != null) to paymentLayout)) return
                val value = CreditCalculator.principalFromPayment(payment!!, rate!!, term!!)
                // A null result from the calculator marks the target field and leaves its text
                // unchanged.
                if (value == null) { principalLayout.error = "!"; return }
                setIfChanged(principalInput, value)
            }
            "payment" -> {
                if (!fail((principal != null) to principalLayout, (rate != null) to rateLayout, (term != null) to termLayout)) return
                setIfChanged(paymentInput, CreditCalculator.annuityPayment(principal!!, rate!!, term!!))
            }
            "rate" -> {
                if (!fail((principal != null) to principalLayout, (term != null) to termLayout, (payment != null) to paymentLayout)) return
                val value = CreditCalculator.annualRateFromPayment(principal!!, term!!, payment!!)
                if (value == null) {
                    rateLayout.error = "!"
                    android.widget.Toast.makeText(activity, "Проверьте сумму, срок и платёж", android.widget.Toast.LENGTH_SHORT).show()
                    return
                }
                val rounded = round2(value)
                val current = parseDecimal(rateInput.text?.toString())
                // Rewrites the rate only when it is empty or differs by more than 0.005 after
                // rounding. For example, a typed 12.5 against a computed 12.5012 rounds to 12.50
                // and is left alone, which avoids retriggering the watchers.
                if (current == null || kotlin.math.abs(current - rounded) > 0.005) {
                    rateInput.setText(CreditFormat.percent(rounded).removeSuffix("%"))
                }
            }
            "term" -> {
                if (!fail((principal != null) to principalLayout, (rate != null) to rateLayout, (payment != null) to paymentLayout)) return
                val computed = CreditCalculator.monthsFromPayment(principal!!, rate!!, payment!!)
                if (computed == null) { termLayout.error = "!"; return }
                val current = termInput.text?.toString()?.trim()?.toIntOrNull()
                // Terms are whole months, so the computed value replaces the text only when the
                // integers differ.
                if (current != computed) termInput.setText(computed.toString())
            }
        }
        updatePreview(principalInput, termInput, resultView, overpayView, rateInput, paymentInput, dto, issueDate, firstDate)
    }

    /**
     * Skips the write when the field already parses to within the tolerance. For example, 15000.00
     * against a computed 15000.004 is kept, which avoids a `setText` that would re-run the
     * grouping and preview watchers.
     */
    private fun setIfChanged(field: TextInputEditText, value: Double, tolerance: Double = 0.005) {
        val current = parseDecimal(field.text?.toString())
        if (current != null && kotlin.math.abs(current - value) <= tolerance) return
        field.setText(formatAmount(value))
    }
}
