/*
 * Runs a deposit calculator dialog with four fields (principal, annual rate in percent, term in
 * months, final total) and monthly compounding. Tapping a field's end icon solves that field from
 * the other three through calculate, which checks its inputs with need and writes the answer with
 * setIfChanged. A preview watcher on all four fields recomputes the result and income lines on
 * every text change, including changes the code makes itself. Grouping watchers reformat principal
 * and total with thousand separators, and they share the local isFormattingSum flag so they do not
 * trigger themselves again.
 */
package ru.pritabex.apprageledger.deposit

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.Locale
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.ln
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.utils.styleAppDialog

object DepositQuickCalc {
    /**
     * Accepts text as typed or as formatted by format or group, and returns null for null or
     * non-numeric input. For example, "1 000,50 ₽" becomes "1000.50", which gives 1000.5.
     */
    private fun parse(raw: String?): Double? {
        return raw
            ?.replace('\u00A0', ' ')
            ?.replace(Regex("""\s"""), "")
            ?.replace(",", ".")
            ?.replace("%", "")
            ?.replace("₽", "")
            ?.toDoubleOrNull()
    }

    /**
     * The ru-RU locale makes the decimal separator a comma, so the split yields the integer and
     * fractional parts. The integer digits are then grouped by threes from the right: 1234567.891
     * gives "1234567,89" and then "1 234 567,89".
     */
    private fun format(value: Double): String =
        "%.2f".format(Locale("ru", "RU", ""), value)
            .split(",")
            .let { parts ->
                val intPart = parts[0].removePrefix("-").reversed().chunked(3).joinToString(" ").reversed()
                    .let { if (parts[0].startsWith("-")) "-$it" else it }
                if (parts.size > 1) "$intPart,${parts[1]}" else intPart
            }

    // Groups the integer part by thousands and keeps at most two fractional digits.
    private fun group(raw: String): String {
        // Both comma and dot count as the decimal point, and all other non-digits are dropped.
        // "12345.678" gives "12 345,67". An input with no integer digit, such as ",5", gives an
        // empty string.
        val cleaned = raw.replace(" ", "").replace('\u00A0', ' ').replace(',', '.')
        val parts = cleaned.split('.', limit = 2)
        val intDigits = parts[0].filter { it.isDigit() }
        if (intDigits.isEmpty()) return ""
        val intPart = intDigits.reversed().chunked(3).joinToString(" ").reversed()
        return if (parts.size > 1) {
            val fracDigits = parts[1].filter { it.isDigit() }.take(2)
            "$intPart,$fracDigits"
        } else intPart
    }

    // Compound growth with monthly capitalization.
    private fun future(principal: Double, annualRate: Double, months: Int): Double {
        // Converts an annual percent to a monthly fraction: 12% gives 0.01. So 1000 at 12% for 12
        // months gives 1000 × 1.01^12 ≈ 1126.83.
        val monthly = annualRate / 100.0 / 12.0
        return principal * Math.pow(1 + monthly, months.toDouble())
    }

    /**
     * Builds and shows the dialog. onDismiss runs however the dialog closes, and autoFocus puts
     * the cursor in the principal field and asks for the soft keyboard.
     */
    fun show(
        activity: AppCompatActivity,
        onDismiss: (() -> Unit)? = null,
        autoFocus: Boolean = false
    ) {
        val view = activity.layoutInflater.inflate(R.layout.dialog_deposit_calc, null)
        val principalLayout = view.findViewById<TextInputLayout>(R.id.deposit_principal_layout)
        val rateLayout = view.findViewById<TextInputLayout>(R.id.deposit_rate_layout)
        val termLayout = view.findViewById<TextInputLayout>(R.id.deposit_term_layout)
        val totalLayout = view.findViewById<TextInputLayout>(R.id.deposit_total_layout)
        val principal = view.findViewById<TextInputEditText>(R.id.deposit_principal)
        val rate = view.findViewById<TextInputEditText>(R.id.deposit_rate)
        val term = view.findViewById<TextInputEditText>(R.id.deposit_term)
        val total = view.findViewById<TextInputEditText>(R.id.deposit_total)
        val result = view.findViewById<android.widget.TextView>(R.id.deposit_result)
        val income = view.findViewById<android.widget.TextView>(R.id.deposit_income)

        // Each end icon passes its own field as the target, so the same calculate call solves for
        // whichever field was tapped.
        principalLayout.setEndIconOnClickListener { calculate(principal, rate, term, total, principalLayout, rateLayout, termLayout, totalLayout, activity, result, income, "principal") }
        rateLayout.setEndIconOnClickListener { calculate(principal, rate, term, total, principalLayout, rateLayout, termLayout, totalLayout, activity, result, income, "rate") }
        termLayout.setEndIconOnClickListener { calculate(principal, rate, term, total, principalLayout, rateLayout, termLayout, totalLayout, activity, result, income, "term") }
        totalLayout.setEndIconOnClickListener { calculate(principal, rate, term, total, principalLayout, rateLayout, termLayout, totalLayout, activity, result, income, "total") }
        // One watcher instance is shared by all four fields. It also fires when calculate or the
        // grouping watcher sets text, so the preview always follows the latest content.
        val previewWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updatePreview(principal, rate, term, total, result, income)
            }
            override fun afterTextChanged(s: Editable?) = Unit
        }
        principal.addTextChangedListener(previewWatcher)
        rate.addTextChangedListener(previewWatcher)
        term.addTextChangedListener(previewWatcher)
        total.addTextChangedListener(previewWatcher)
        // Guards against re-entering the watcher while the grouped text is being set.
        var isFormattingSum = false
        // Only principal and total get grouping; rate and term keep their raw text. setText fires
        // this same watcher synchronously, so the flag makes that nested call return at once. The
        // cursor is moved to the end because setText resets it.
        fun attachGrouping(inputField: TextInputEditText) {
            inputField.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (isFormattingSum) return
                    val current = s?.toString().orEmpty()
                    if (current.isEmpty()) return
                    val grouped = group(current)
                    // Text that is already grouped stops here, which ends the reformat cycle after
                    // one pass.
                    if (grouped == current) return
                    isFormattingSum = true
                    inputField.setText(grouped)
                    inputField.setSelection(grouped.length)
                    isFormattingSum = false
                }

                override fun afterTextChanged(s: Editable?) = Unit
            })
        }
        attachGrouping(principal)
        attachGrouping(total)

        val dialog = MaterialAlertDialogBuilder(activity, R.style.AppDialogTheme)
            .setTitle("Калькулятор вклада")
            .setView(view)
            .create()
        dialog.setOnDismissListener { onDismiss?.invoke() }
        dialog.show()
        styleAppDialog(dialog)
        if (autoFocus) {
            principal.requestFocus()
            dialog.window?.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

            // Shows the keyboard 200 ms after focus is requested, not immediately.
            principal.postDelayed({
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE)
                    as android.view.inputmethod.InputMethodManager
                imm.showSoftInput(principal, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
            }, 200)
        }
    }

    private fun updatePreview(
        principal: TextInputEditText,
        rate: TextInputEditText,
        term: TextInputEditText,
        total: TextInputEditText,
        result: android.widget.TextView,
        income: android.widget.TextView
    ) {
        val p = parse(principal.text?.toString())
        val r = parse(rate.text?.toString())
        val t = term.text?.toString()?.trim()?.toIntOrNull()
        val tot = parse(total.text?.toString())
        // Without a positive principal there is nothing to preview, so both lines are cleared.
        if (p == null || p <= 0.0) {
            result.text = ""
            income.text = ""
            return
        }
        // A total typed by the user takes precedence over the compounded value. If neither a total
        // nor a valid rate and term exists, the method returns and leaves the previous preview
        // text unchanged.
        val finalAmount = when {
            tot != null -> tot
            r != null && t != null && t > 0 -> future(p, r, t)
            else -> null
        } ?: return
        result.text = "Итог: ${format(finalAmount)} ₽"
        income.text = "Доход: ${format(finalAmount - p)} ₽"
    }

    /**
     * Skips the write when the field already holds the value within half a kopeck. This avoids
     * extra watcher runs and cursor resets. For example, a field showing "1 126,83" is left alone
     * for a value of 1126.832.
     */
    private fun setIfChanged(field: TextInputEditText, value: Double, epsilon: Double = 0.005) {
        val current = parse(field.text?.toString())
        if (current != null && abs(current - value) <= epsilon) return
        field.setText(format(value))
    }

    private fun clearErrors(
        principalLayout: TextInputLayout,
        rateLayout: TextInputLayout,
        termLayout: TextInputLayout,
        totalLayout: TextInputLayout
    ) {
        principalLayout.error = null
        rateLayout.error = null
        termLayout.error = null
        totalLayout.error = null
    }

    private fun calculate(
        principal: TextInputEditText,
        rate: TextInputEditText,
        term: TextInputEditText,
        total: TextInputEditText,
        principalLayout: TextInputLayout,
        rateLayout: TextInputLayout,
        termLayout: TextInputLayout,
        totalLayout: TextInputLayout,
        activity: AppCompatActivity,
        result: android.widget.TextView,
        income: android.widget.TextView,
        target: String
    ) {
        clearErrors(principalLayout, rateLayout, termLayout, totalLayout)
        // Valid ranges: principal and total must be greater than zero, the rate can be zero or
        // more, and the term must be a positive whole number. Anything else becomes null and is
        // reported by need.
        val p = parse(principal.text?.toString())?.takeIf { it > 0.0 }
        val r = parse(rate.text?.toString())?.takeIf { it >= 0.0 }
        val t = term.text?.toString()?.trim()?.toIntOrNull()?.takeIf { it > 0 }
        val tot = parse(total.text?.toString())?.takeIf { it > 0.0 }
        when (target) {
            "principal" -> {
                if (!need(activity, (r != null) to rateLayout, (t != null) to termLayout, (tot != null) to totalLayout)) return
                // Inverts the compounding formula, principal = total / (1+m)^t. A total of 1126.83
                // at 12% over 12 months gives 1000.
                val monthlyFactor = future(1.0, r!!, t!!)
                setIfChanged(principal, tot!! / monthlyFactor)
            }

            "rate" -> {
                if (!need(activity, (p != null) to principalLayout, (t != null) to termLayout, (tot != null) to totalLayout)) return
                val factor = tot!! / p!!
                // Takes the t-th root of total/principal to get the monthly growth. 1126.83/1000
                // over 12 months gives 0.01, which is 12% per year. A total below the principal
                // makes this negative and flags the rate field.
                val monthly = Math.pow(factor, 1.0 / t!!) - 1.0
                if (monthly < 0.0) {
                    rateLayout.error = "!"
                    return
                }
                setIfChanged(rate, monthly * 12.0 * 100.0)
            }

            "term" -> {
                if (!need(activity, (p != null) to principalLayout, (r != null) to rateLayout, (tot != null) to totalLayout)) return
                val monthly = r!! / 100.0 / 12.0
                // A zero rate would make ln(1 + monthly) zero in the next step, so the term cannot
                // be solved.
                if (monthly <= 0.0) {
                    termLayout.error = "!"
                    return
                }
                // Computes the months as ln(total/principal) / ln(1+m). A total at or below the
                // principal gives zero or a negative result, which the check below rejects.
                val months = ln(tot!! / p!!) / ln(1 + monthly)
                if (!months.isFinite() || months <= 0.0) {
                    termLayout.error = "!"
                    return
                }
                // Rounds up to whole months. The small offset stops floating-point noise from
                // pushing an exact value up: 12.0000000001 stays 12, while 12.3 becomes 13.
                val newTerm = ceil(months - 1e-7).toInt()
                val current = term.text?.toString()?.trim()?.toIntOrNull()
                if (current != newTerm) {
                    term.setText(newTerm.toString())
                }
            }

            "total" -> {
                if (!need(activity, (p != null) to principalLayout, (r != null) to rateLayout, (t != null) to termLayout)) return
                setIfChanged(total, future(p!!, r!!, t!!))
            }
        }
        // Refreshes the preview after the solved field has been written.
        updatePreview(principal, rate, term, total, result, income)
    }

    /**
     * Checks every pair instead of stopping at the first failure, so all missing fields are marked
     * at once, and shows a single toast.
     */
    private fun need(activity: AppCompatActivity, vararg checks: Pair<Boolean, TextInputLayout>): Boolean {
        var ok = true
        checks.forEach { (condition, layout) ->
            if (!condition) {
                layout.error = "!"
                ok = false
            }
        }
        if (!ok) Toast.makeText(activity, "Заполните остальные поля", Toast.LENGTH_SHORT).show()
        return ok
    }
}
