/*
 * Shows a loan dialog with four fields: principal, annual rate, term in months and monthly
 * payment. Tapping a field's end icon solves that one field from the other three through
 * CreditCalculator and writes it back only if the result differs. Every text change in any field
 * refreshes a payment/overpayment preview that never edits the fields. Principal and payment are
 * regrouped into thousands while typing, and a shared flag inside show keeps that rewrite from
 * re-entering its own watcher.
 */
package ru.pritabex.apprageledger.credit

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.utils.styleAppDialog
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/** Быстрый калькулятор кредита: по нажатию на значок поля рассчитывает его из остальных полей. */
object CreditQuickCalc {

    /**
     * Drops no-break and ordinary whitespace, turns a decimal comma into a point and strips "%"
     * and "₽", so "1 234,5 ₽" gives 1234.5, while null or unparsable text gives null.
     */
    private fun parse(raw: String?): Double? = raw
        ?.replace('\u00A0', ' ')?.replace("\\s".toRegex(), "")
        ?.replace(",", ".")?.replace("%", "")?.replace("₽", "")?.toDoubleOrNull()

    // Число с двумя знаками после запятой и группировкой тысяч
    private fun format(value: Double): String {
        // The Russian locale yields a comma separator, so 1234567.891 becomes "1234567,89".
        val s = String.format(Locale("ru", "RU"), "%.2f", value)
        val parts = s.split(",")
        // Reversing, chunking by three and reversing back groups from the right, so "1234567"
        // becomes "1 234 567" and the result is "1 234 567,89".
        val intPart = parts[0].reversed().chunked(3).joinToString(" ").reversed()
        return if (parts.size > 1) "$intPart,${parts[1]}" else intPart
    }

    // Группировка тысяч во вводимом тексте, не более двух знаков после запятой
    private fun group(raw: String): String {
        val s = raw.replace(" ", "").replace('\u00A0', ' ').replace(',', '.')
        // With limit 2 only the first separator splits, and any further separators land in the
        // fraction, where the digit filter removes them.
        val parts = s.split('.', limit = 2)
        val intDigits = parts[0].filter { it.isDigit() }
        // Text with no integer digits, such as ",5", collapses to an empty string.
        if (intDigits.isEmpty()) return ""
        val intPart = intDigits.reversed().chunked(3).joinToString(" ").reversed()
        // A trailing comma survives while typing ("1234," gives "1 234,"), and the fraction is
        // capped at two digits, so "12345.678" gives "12 345,67".
        return if (parts.size > 1) "$intPart,${parts[1].filter { it.isDigit() }.take(2)}" else intPart
    }

    fun show(activity: AppCompatActivity, onDismiss: (() -> Unit)? = null, autoFocus: Boolean = false) {
        val v = activity.layoutInflater.inflate(R.layout.dialog_credit_calc, null)
        val pL = v.findViewById<TextInputLayout>(R.id.calc_principal_layout)
        val rL = v.findViewById<TextInputLayout>(R.id.calc_rate_layout)
        val mL = v.findViewById<TextInputLayout>(R.id.calc_term_layout)
        val payL = v.findViewById<TextInputLayout>(R.id.calc_payment_layout)
        val pEt = v.findViewById<TextInputEditText>(R.id.calc_principal)
        val rEt = v.findViewById<TextInputEditText>(R.id.calc_rate)
        val mEt = v.findViewById<TextInputEditText>(R.id.calc_term)
        val payEt = v.findViewById<TextInputEditText>(R.id.calc_payment)
        val result = v.findViewById<TextView>(R.id.calc_result)
        val overpay = v.findViewById<TextView>(R.id.calc_overpay)

        // All four icons share the same views and differ only in the target name passed to
        // calculate.
        pL.setEndIconOnClickListener { calculate(pEt, rEt, mEt, payEt, rL, mL, payL, pL, activity, result, overpay, "principal") }
        rL.setEndIconOnClickListener { calculate(pEt, rEt, mEt, payEt, rL, mL, payL, pL, activity, result, overpay, "rate") }
        mL.setEndIconOnClickListener { calculate(pEt, rEt, mEt, payEt, rL, mL, payL, pL, activity, result, overpay, "term") }
        payL.setEndIconOnClickListener { calculate(pEt, rEt, mEt, payEt, rL, mL, payL, pL, activity, result, overpay, "payment") }

        // Live-предпросмотр «ежемесячный платёж / переплата» по уже введённым полям (без пересчёта полей)
        val live = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, a: Int, b: Int, c: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            // Fires on every change, including setText from calculate and from grouping, so the
            // preview follows programmatic edits too.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) =
                updatePreview(pEt, rEt, mEt, payEt, result, overpay)
        }
        pEt.addTextChangedListener(live); rEt.addTextChangedListener(live)
        mEt.addTextChangedListener(live); payEt.addTextChangedListener(live)

        // Пошаговая группировка тысяч в полях суммы во время ввода
        var grouping = false
        // Both grouping watchers share the grouping flag, which is raised around setText so the
        // nested onTextChanged returns at once instead of regrouping recursively.
        fun attachGrouping(et: TextInputEditText) {
            et.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, a: Int, b: Int, c: Int) {}
                override fun afterTextChanged(s: Editable?) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (grouping) return
                    val src = s?.toString() ?: return
                    if (src.isEmpty()) return
                    val fmt = group(src)
                    // Comparing with src ends the cycle once the text is already grouped; the
                    // caret is moved to the end after setText, so an edit in the middle jumps the
                    // caret there.
                    if (fmt != src) {
                        grouping = true
                        et.setText(fmt); et.setSelection(fmt.length)
                        grouping = false
                    }
                }
            })
        }
        // Rate and term are not grouped; term is read with toIntOrNull, so an inserted space would
        // make it unreadable.
        attachGrouping(pEt); attachGrouping(payEt)

        val dlg = MaterialAlertDialogBuilder(activity, R.style.AppDialogTheme)
            .setTitle("Калькулятор кредита").setView(v).create()
        // onDismiss runs however the dialog is closed.
        dlg.setOnDismissListener { onDismiss?.invoke() }
        dlg.show(); styleAppDialog(dlg)

        // Фокус в поле суммы и показ клавиатуры
        if (autoFocus) {
            pEt.requestFocus()
            // The window asks for the keyboard, and the 200 ms delayed showSoftInput repeats the
            // request after the dialog has appeared.
            dlg.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            pEt.postDelayed({
                (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .showSoftInput(pEt, InputMethodManager.SHOW_IMPLICIT)
            }, 200)
        }
    }

    // Предпросмотр платежа/переплаты по введённым полям (никакие поля не заполняет)
    private fun updatePreview(
        pEt: TextInputEditText, rEt: TextInputEditText, mEt: TextInputEditText, payEt: TextInputEditText,
        result: TextView, overpay: TextView
    ) {
        val P = parse(pEt.text?.toString()); val r = parse(rEt.text?.toString())
        // Term must be a plain integer, and the rate may be absent here.
        val n = mEt.text?.toString()?.trim()?.toIntOrNull(); val pay = parse(payEt.text?.toString())
        // A missing or non-positive principal or term clears both preview lines.
        if (P == null || P <= 0 || n == null || n <= 0) { result.text = ""; overpay.text = ""; return }
        // A typed payment wins over one computed from the rate, and with neither the preview
        // is cleared; for example, P=100000, n=12 and pay=9000 show an overpayment of
        // 9000*12-100000 = 8000.
        val m = pay ?: (if (r != null) CreditCalculator.annuityPayment(P, r, n) else null)
        if (m == null || m <= 0) { result.text = ""; overpay.text = ""; return }
        result.text = "Платёж: ${CreditFormat.money(m)}"
        overpay.text = "Переплата: ${CreditFormat.money(m * n - P)}"
    }

    /**
     * Rewrites only when the value differs by more than half a kopeck, so a typed 8884,88 against
     * a computed 8884.8788 keeps the user's text and caret.
     */
    private fun setIfChanged(et: TextInputEditText, v: Double, eps: Double = 0.005) {
        val cur = parse(et.text?.toString())
        if (cur == null || abs(cur - v) > eps) et.setText(format(v))
    }

    private fun clearErrors(L: TextInputLayout, rL: TextInputLayout, mL: TextInputLayout, payL: TextInputLayout) {
        L.error = null; rL.error = null; mL.error = null; payL.error = null
    }

    /**
     * Marks every missing field with "!" and shows a single toast, returning false if any field
     * was missing.
     */
    private fun need(activity: AppCompatActivity, vararg fields: Pair<Boolean, TextInputLayout>): Boolean {
        var ok = true
        for ((has, lay) in fields) if (!has) { lay.error = "!"; ok = false }
        if (!ok) Toast.makeText(activity, "Заполните остальные поля", Toast.LENGTH_SHORT).show()
        return ok
    }

    private fun calculate(
        pEt: TextInputEditText, rEt: TextInputEditText, mEt: TextInputEditText, payEt: TextInputEditText,
        rL: TextInputLayout, mL: TextInputLayout, payL: TextInputLayout, pL: TextInputLayout,
        activity: AppCompatActivity, result: TextView, overpay: TextView, target: String
    ) {
        // Clears the marks left by the previous tap before checking again.
        clearErrors(pL, rL, mL, payL)
        // Zero or negative principal, term or payment count as missing, while a zero rate is
        // accepted.
        val P = parse(pEt.text?.toString())?.takeIf { it > 0 }
        val r = parse(rEt.text?.toString())?.takeIf { it >= 0 }
        val n = mEt.text?.toString()?.trim()?.toIntOrNull()?.takeIf { it > 0 }
        val pay = parse(payEt.text?.toString())?.takeIf { it > 0 }
        // считаем только нужное поле, остальные не трогаем
        when (target) {
            "payment" -> {
                if (!need(activity, (P != null) to pL, (r != null) to rL, (n != null) to mL)) return
                // The !! operators rely on need having confirmed that these three values are
                // non-null.
                setIfChanged(payEt, CreditCalculator.annuityPayment(P!!, r!!, n!!))
            }
            "principal" -> {
                if (!need(activity, (r != null) to rL, (n != null) to mL, (pay != null) to payL)) return
                val sum = CreditCalculator.principalFromPayment(pay!!, r!!, n!!)
                // A null from CreditCalculator marks only the principal field, with no toast.
                if (sum == null) { pL.error = "!"; return }
                setIfChanged(pEt, sum)
            }
            "term" -> {
                if (!need(activity, (P != null) to pL, (r != null) to rL, (pay != null) to payL)) return
                val mo = CreditCalculator.monthsFromPayment(P!!, r!!, pay!!)
                if (mo == null) { mL.error = "!"; return }
                // Term is compared as an integer, so an equal value is not rewritten.
                if (mEt.text?.toString()?.trim()?.toIntOrNull() != mo) mEt.setText(mo.toString())
            }
            "rate" -> {
                if (!need(activity, (P != null) to pL, (n != null) to mL, (pay != null) to payL)) return
                val rr = CreditCalculator.annualRateFromPayment(P!!, n!!, pay!!)
                if (rr == null) { rL.error = "!"; return }
                // For example, 12.3456 becomes 1234.56, rounds to 1235 and gives 12.35.
                val rate = (rr * 100.0).roundToInt() / 100.0   // ставка округляется до сотых
                val cur = parse(rEt.text?.toString())
                // Uses the same 0.005 tolerance as setIfChanged and strips a trailing "%" before
                // writing into the rate field.
                if (cur == null || abs(cur - rate) > 0.005) rEt.setText(CreditFormat.percent(rate).removeSuffix("%"))
            }
        }
        // Refreshes the preview even when no field changed, because then no watcher fired.
        updatePreview(pEt, rEt, mEt, payEt, result, overpay)
    }
}
