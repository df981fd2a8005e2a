/*
 * Checks CreditCalculator's annuity formula and its three inverses, the schedule it builds for a
 * 12-month loan at 12%, and how early repayments in each mode reshape that schedule. One shared
 * Credit feeds every test. Its stored payment comes from annuityPayment, so the schedule tests
 * also depend on that formula being right.
 */
package ru.pritabex.apprageledger.credit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.pritabex.apprageledger.model.entity.Credit
import ru.pritabex.apprageledger.model.entity.CreditEarlyRepayment
import java.time.LocalDate

class CreditCalculatorTest {

    private val issue = LocalDate.of(2030, 1, 10)
    /**
     * paymentDay equals the issue day of month, and the first payment is one month after issue, so
     * the planned dates asserted below are whole months from issue.
     */
    private val credit = Credit(
        userLogin = "u", title = "Loan", principal = 100000.0, rate = 12.0, termMonths = 12,
        monthlyPayment = CreditCalculator.annuityPayment(100000.0, 12.0, 12),
        issueDate = issue, firstPaymentDate = issue.plusMonths(1), paymentDay = 10,
    )

    @Test
    fun annuityAndItsInverses() {
        // With 1% a month, 100000 × 0.01 / (1 − 1.01^−12) ≈ 8884.88.
        assertEquals(8884.88, credit.monthlyPayment, 0.01)
        // At a zero rate the payment is a plain split: 120000 / 12 = 10000.
        assertEquals(10000.0, CreditCalculator.annuityPayment(120000.0, 0.0, 12), 1e-9)
        // Feeding the rounded 8884.88 back must recover 12%, 12 months and 100000; the tolerances
        // absorb the rounding to cents.
        assertEquals(12.0, CreditCalculator.annualRateFromPayment(100000.0, 12, 8884.88)!!, 0.001)
        assertEquals(12, CreditCalculator.monthsFromPayment(100000.0, 12.0, 8884.88))
        assertEquals(100000.0, CreditCalculator.principalFromPayment(8884.88, 12.0, 12)!!, 0.1)
        // A payment below the first month's interest never repays the debt.
        assertNull(CreditCalculator.monthsFromPayment(100000.0, 12.0, 900.0))
        // 8000 × 12 = 96000 is less than the principal and below even the zero-rate payment of
        // 8333.33, so no non-negative rate fits and null is expected.
        assertNull(CreditCalculator.annualRateFromPayment(100000.0, 12, 8000.0))
    }

    @Test
    fun scheduleRepaysThePrincipalOnThePlannedDates() {
        val schedule = CreditCalculator.buildSchedule(credit)
        assertEquals(12, schedule.rows.size)
        assertEquals(issue.plusMonths(1), schedule.rows.first().date)
        assertEquals(issue.plusMonths(12), schedule.rows.last().date)
        // The principal parts add up to the loan, and the last balance must be exactly zero (delta
        // 0), so any rounding residue has to land in the final row.
        assertEquals(100000.0, schedule.rows.sumOf { it.principal }, 0.01)
        assertEquals(0.0, schedule.rows.last().balance, 0.0)
        // 31 days of interest at 12% on 100000 in a 365-day year.
        assertEquals(1019.18, schedule.rows.first().interest, 0.01)
    }

    @Test
    fun earlyRepaymentReducesTermOrPayment() {
        val date = issue.plusMonths(2)
        // 30000 paid on the second payment's date with no earlier repayments: reducing the term
        // shortens the 12 months and keeps the payment.
        val term = CreditCalculator.previewEarly(credit, emptyList(), 30000.0, CreditEarlyRepayment.MODE_REDUCE_TERM, date)
        assertEquals(12, term.beforeMonths)
        assertTrue(term.afterMonths < term.beforeMonths)
        assertEquals(term.beforePayment, term.afterPayment, 0.001)

        // Reducing the payment keeps 12 months; 30000 spread over the ten payments left at 1% is a
        // little over 3000 a month, well clear of the 2000 margin.
        val payment = CreditCalculator.previewEarly(credit, emptyList(), 30000.0, CreditEarlyRepayment.MODE_REDUCE_PAYMENT, date)
        assertEquals(12, payment.afterMonths)
        assertTrue(payment.afterPayment < payment.beforePayment - 2000)

        // An early repayment of the whole debt closes the schedule with a zero-payment row.
        val all = CreditCalculator.buildSchedule(
            credit, listOf(CreditEarlyRepayment(userLogin = "u", creditUuid = credit.uuid, date = date.minusDays(1), amount = 1e6)),
        )
        // The million is paid the day before the second payment, so only the first planned payment
        // and the closing row can remain.
        assertEquals(0.0, all.rows.last().payment, 0.0)
        assertTrue(all.rows.size < 3)
    }

    @Test
    fun aPaymentReducingRepaymentOnAPaymentDateSpreadsTheRestOverThePaymentsLeft() {
        // Dated exactly on the second planned payment.
        val onSecondPayment = CreditEarlyRepayment(userLogin = "u", creditUuid = credit.uuid, date = issue.plusMonths(2),
            amount = 30000.0, mode = CreditEarlyRepayment.MODE_REDUCE_PAYMENT)
        val rows = CreditCalculator.buildSchedule(credit, listOf(onSecondPayment)).rows
        // Reducing the payment leaves the row count at 12.
        assertEquals(12, rows.size)
        // The last planned payment is the new one, with no residue left for it.
        assertEquals(rows[2].payment, rows.last().payment, 50.0)
    }
}
