/*
 * Opens the loan and deposit quick calculators on a bare AppCompatActivity and checks that each
 * field's end icon solves that field from the others. The solve helper clicks the icon inside the
 * given TextInputLayout and idles the looper. Results are then read back as the formatted text in
 * the fields, and missing or impossible inputs are read as field errors or a toast.
 */
package ru.pritabex.apprageledger.credit

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.deposit.DepositQuickCalc

/** The loan quick calculator and the deposit calculator, through their public show(activity). */
@RunWith(RobolectricTestRunner::class)
class QuickCalcDialogsTest {
    /**
     * A plain activity is enough, because both calculators are opened through their show(activity)
     * entry points.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    private fun AlertDialog.type(id: Int, text: String) = findViewById<TextView>(id)!!.setText(text)
    private fun AlertDialog.solve(layoutId: Int) {
        findViewById<TextInputLayout>(layoutId)!!
            .findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun loanCalculatorSolvesThePaymentAndTheTermAndMarksMissingFields() {
        CreditQuickCalc.show(activity)
        val d = dialog()
        d.type(R.id.calc_principal, "100000")
        d.type(R.id.calc_rate, "12")
        d.type(R.id.calc_term, "12")
        // 12% a year is 1% a month, which gives 8884.88. The overpayment is 12 payments minus the
        // 100000 borrowed, about 6618.56.
        d.solve(R.id.calc_payment_layout)
        assertEquals("8 884,88", d.text(R.id.calc_payment))
        assertEquals("Переплата: ${CreditFormat.money(8884.88 * 12 - 100000)}", d.text(R.id.calc_overpay))

        // With the term cleared, solving it from principal, rate and payment gives 12 back.
        d.type(R.id.calc_term, "")
        d.solve(R.id.calc_term_layout)
        assertEquals("12", d.text(R.id.calc_term))

        // Solving the principal with the rate missing marks the rate field with an error and shows
        // a toast instead of a result.
        d.type(R.id.calc_rate, "")
        d.solve(R.id.calc_principal_layout)
        assertEquals("!", d.findViewById<TextInputLayout>(R.id.calc_rate_layout)!!.error)
        assertEquals("Заполните остальные поля", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun depositCalculatorCompoundsMonthlySolvesTheRateBackAndRejectsALosingTotal() {
        DepositQuickCalc.show(activity)
        val d = dialog()
        d.type(R.id.deposit_principal, "1000")
        d.type(R.id.deposit_rate, "12")
        d.type(R.id.deposit_term, "12")
        // Monthly compounding: 1000 × 1.01^12 ≈ 1126.83, so the income is 126.83.
        d.solve(R.id.deposit_total_layout)
        assertEquals("1 126,83", d.text(R.id.deposit_total))
        assertEquals("Доход: 126,83 ₽", d.text(R.id.deposit_income))

        // The rate is solved back from the total and shown with two decimals.
        d.type(R.id.deposit_rate, "")
        d.solve(R.id.deposit_rate_layout)
        assertEquals("12,00", d.text(R.id.deposit_rate))

        // A total of 900 is below the 1000 deposited, so no term can reach it and the term field
        // is marked.
        d.type(R.id.deposit_total, "900")
        d.solve(R.id.deposit_term_layout)
        assertEquals("!", d.findViewById<TextInputLayout>(R.id.deposit_term_layout)!!.error)
    }
}
