/*
 * Converts between the four annuity loan quantities (payment, annual rate, term and principal) and
 * builds a month-by-month repayment schedule that takes in early repayments and manual per-date
 * overrides. The closed-form helpers feed buildSchedule, which uses annuityPayment again whenever
 * a REDUCE_PAYMENT repayment changes the payment. remainingDebt, previewEarly, refinance and the
 * public nextPaymentDate each rebuild the schedule and read from its result. All state is local to
 * each call, but several results depend on LocalDate.now().
 */
package ru.pritabex.apprageledger.credit

import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import kotlin.math.ln
import kotlin.math.pow

import ru.pritabex.apprageledger.model.entity.Credit
import ru.pritabex.apprageledger.model.entity.CreditEarlyRepayment
import ru.pritabex.apprageledger.model.entity.CreditPaymentOverride

object CreditCalculator {

    /**
     * Hard cap on schedule rows, whatever the term says.
     */
    private const val MAX_MONTHS = 1200
    /**
     * Tolerance of 0.01 money units: a balance at or below it counts as repaid, and totals within
     * it of the principal count as equal.
     */
    private const val EPS = 0.01

    /** Месячная ставка из годовой, %. */
    fun monthlyRate(annualRatePercent: Double): Double =
        annualRatePercent.coerceAtLeast(0.0) / 100.0 / 12.0

    /**
     * Аннуитетный платёж по кредиту [principal] под [annualRatePercent] на [months] месяцев.
     * При нулевой ставке — равные доли.
     */
    fun annuityPayment(principal: Double, annualRatePercent: Double, months: Int): Double {
        // Non-positive principal or term gives a zero payment instead of dividing by zero or a
        // negative count.
        if (principal <= 0.0 || months <= 0) return 0.0
        val r = monthlyRate(annualRatePercent)
        // At a near-zero rate, factor - 1 would vanish, so the debt is split evenly; for example,
        // 120000 over 12 months gives 10000.
        if (r < 1e-12) return principal / months
        val factor = (1.0 + r).pow(months.toDouble())
        // P·r·(1+r)^n/((1+r)^n−1). For example, 100000 at 12% for 12 months gives r = 0.01, factor
        // ≈ 1.12683 and a payment ≈ 8884.88.
        return principal * r * factor / (factor - 1.0)
    }

    /** Годовая ставка, при которой аннуитетный платёж равен [payment]. */
    fun annualRateFromPayment(principal: Double, months: Int, payment: Double): Double? {
        if (principal <= 0.0 || months <= 0 || payment <= 0.0) return null
        val total = payment * months
        // If payments cannot exceed the debt, no positive rate fits, so the result is 0% within
        // EPS and otherwise null.
        if (total <= principal + EPS) {
            // Сумма платежей не превышает долг: ставка 0% либо расчёт невозможен.
            return if (total >= principal - EPS) 0.0 else null
        }
        // Bisection on the monthly rate in [0, 1], which is up to 1200% a year. The payment rises
        // with the rate, so an undershooting mid moves low up. 120 halvings exceed double
        // precision.
        var low = 0.0
        var high = 1.0
        repeat(120) {
            val mid = (low + high) / 2.0
            // annuityPayment takes an annual percentage, so the monthly mid is converted back.
            if (annuityPayment(principal, 12.0 * mid * 100.0, months) < payment) low = mid else high = mid
        }
        val monthlyRate = (low + high) / 2.0
        return monthlyRate * 12.0 * 100.0
    }

    /** Месяцев погашения при заданном платеже. */
    fun monthsFromPayment(principal: Double, annualRatePercent: Double, payment: Double): Int? {
        if (principal <= 0.0 || payment <= 0.0) return null
        val r = monthlyRate(annualRatePercent)
        // At zero rate, the term is ceil(principal/payment); for example, 1000 with a payment of
        // 300 gives 4.
        if (r < 1e-12) return kotlin.math.ceil(principal / payment).toInt().takeIf { it > 0 }
        val ratio = 1.0 - principal * r / payment
        // ratio = 1 − P·r/A. A ratio of 0 or less means the payment does not cover the first
        // month's interest, so the debt is never repaid.
        if (ratio <= 0.0 || ratio >= 1.0) return null
        val months = -ln(ratio) / ln(1.0 + r)
        if (!months.isFinite() || months <= 0.0) return null
        // Subtracting 1e-7 stops floating noise such as 12.0000000001 from rounding up to 13.
        return kotlin.math.ceil(months - 1e-7).toInt()
    }

    /** Сумма кредита из аннуитетного платежа. */
    fun principalFromPayment(payment: Double, annualRatePercent: Double, months: Int): Double? {
        if (payment <= 0.0 || months <= 0) return null
        val r = monthlyRate(annualRatePercent)
        if (r < 1e-12) return payment * months
        val factor = (1.0 + r).pow(months.toDouble())
        // Inverse of the annuity formula: P = A·((1+r)^n−1)/(r·(1+r)^n).
        return payment * (factor - 1.0) / (r * factor)
    }

    /**
     * Строит график погашения с учётом ручных платежей и досрочек.
     */
    fun buildSchedule(
        credit: Credit,
        earlyRepayments: List<CreditEarlyRepayment> = emptyList(),
        overrides: List<CreditPaymentOverride> = emptyList(),
    ): CreditSchedule {
        // Deleted entries are dropped. With duplicate dates, associateBy keeps the last one.
        val overridesByDate = overrides.filter { !it.isDelete }.associateBy { it.date }
        // Sorting makes repayments within one step apply in date order.
        val early = earlyRepayments.filter { !it.isDelete }.sortedBy { it.date }
        // Each id is consumed once, so repayments sharing an id, with null counting as one value,
        // apply only the first.
        val appliedEarlyIds = mutableSetOf<Long?>()
        val rows = mutableListOf<CreditScheduleRow>()

        var remaining = credit.principal.coerceAtLeast(0.0)
        var monthlyPayment = credit.monthlyPayment
        val monthlyRate = monthlyRate(credit.rate)
        var paymentDate = credit.firstPaymentDate
        // Planned end is the issue date plus the term; no payment date may pass it.
        val planDate = credit.issueDate.plusMonths(credit.termMonths.toLong())
        var prevRowDate = credit.issueDate
        var paymentNo = 0

        // Runs while debt remains, for at most termMonths+1 rows and below MAX_MONTHS.
        while (remaining > EPS && paymentNo <= credit.termMonths.coerceAtLeast(1) && paymentNo < MAX_MONTHS) {
            // Платёж не может быть позже планового окончания кредита.
            if (paymentDate.isAfter(planDate)) paymentDate = planDate

            var earlyAmount = 0.0
            var earlyId: Long? = null
            // First pass: repayments dated strictly before this payment date, each capped at the
            // balance.
            early.forEach { rep ->
                if (rep.id !in appliedEarlyIds && rep.date.isBefore(paymentDate)) {
                    appliedEarlyIds += rep.id
                    val apply = rep.amount.coerceAtMost(remaining)
                    if (apply > 0.0) {
                        remaining -= apply
                        earlyAmount += apply
                        if (earlyId == null) earlyId = rep.id
                        if (rep.mode == "REDUCE_PAYMENT" && remaining > EPS) {
                            // REDUCE_PAYMENT re-spreads the balance over termMonths − paymentNo
                            // months. Other modes keep the payment, which shortens the term.
                            monthlyPayment = annuityPayment(remaining, credit.rate, (credit.termMonths - paymentNo).coerceAtLeast(1))
                        }
                    }
                }
            }

            // Early repayments cleared the debt, so a zero-payment row carries the early amount
            // and the schedule ends.
            if (remaining <= EPS) {
                rows += CreditScheduleRow(paymentNo + 1, paymentDate, 0.0, 0.0, 0.0, 0.0, earlyAmount, earlyId)
                break
            }

            val isLastPlanned = paymentDate == planDate
            val first = paymentNo == 0
            // Interest accrues over the actual days since the previous row, or since issue for the
            // first row, on a 365/366 base taken from the payment year. For example, 100000 at 12%
            // over 31 days gives ≈ 1019.18. A zero gap falls back to the flat monthly rate.
            val delta = ChronoUnit.DAYS.between(prevRowDate, paymentDate).coerceAtLeast(0)
            val daysInYear = if (paymentDate.isLeapYear) 366 else 365
            var interest = if (delta == 0L) {
                remaining * monthlyRate
            } else {
                credit.rate / 100.0 * remaining * delta / daysInYear
            }
            // The first row's principal part subtracts flat monthly-rate interest. Later rows
            // subtract the day-count interest.
            var principalPart = if (first) {
                (monthlyPayment - remaining * monthlyRate).coerceAtLeast(0.0)
            } else {
                monthlyPayment - interest
            }
            if (principalPart <= 0.0) principalPart = 0.0

            // On the planned end date, the whole balance becomes principal, which closes the
            // schedule.
            if (isLastPlanned) {
                principalPart = remaining
            }
            if (principalPart > remaining) principalPart = remaining

            // An override for exactly this date replaces both interest and principal. Its
            // principal is capped at the balance.
            val override = overridesByDate[paymentDate]
            if (override != null) {
                interest = override.interest.coerceAtLeast(0.0)
                principalPart = override.principal.coerceAtLeast(0.0).coerceAtMost(remaining)
            }

            val payment = principalPart + interest
            remaining -= principalPart

            // Second pass: repayments dated exactly on the payment date apply after the regular
            // payment, so this row's balance already reflects them.
            early.forEach { rep ->
                if (rep.id !in appliedEarlyIds && rep.date == paymentDate) {
                    appliedEarlyIds += rep.id
                    val apply = rep.amount.coerceAtMost(remaining)
                    if (apply > 0.0) {
                        remaining -= apply
                        earlyAmount += apply
                        if (earlyId == null) earlyId = rep.id
                        if (rep.mode == "REDUCE_PAYMENT" && remaining > EPS) {
                            monthlyPayment = annuityPayment(remaining, credit.rate, (credit.termMonths - paymentNo - 1).coerceAtLeast(1))
                        }
                    }
                }
            }

            // Residue below EPS is snapped to zero so the stored balance never shows a fraction of
            // a kopeck.
            if (remaining < EPS) remaining = 0.0

            rows += CreditScheduleRow(
                paymentNo + 1,
                paymentDate,
                payment,
                interest,
                principalPart,
                remaining,
                earlyAmount,
                earlyId,
            )

            prevRowDate = paymentDate
            paymentNo++

            paymentDate = nextPaymentDate(prevRowDate, credit.paymentDay)
            if (paymentDate.isAfter(planDate)) paymentDate = planDate
        }

        val totalInterest = rows.sumOf { it.interest }
        val totalPayments = rows.sumOf { it.payment }
        // A row counts as paid if it has a regular payment or an early repayment.
        val totalPaid = rows.count { it.payment > 0.0 || it.earlyAmount > 0.0 }
        val today = LocalDate.now()
        // Balance of the last row dated on or before today. Before any row, this is the full
        // principal.
        val remainingAtToday = rows.lastOrNull { !it.date.isAfter(today) }?.balance
            ?: credit.principal.coerceAtLeast(0.0)

        // After a REDUCE_PAYMENT repayment, this is the recalculated payment; otherwise it is the
        // credit's own.
        val effectiveMonthly = if (monthlyPayment > 0.0) monthlyPayment else credit.monthlyPayment

        return CreditSchedule(rows, effectiveMonthly, totalInterest, totalPayments, remainingAtToday.coerceAtLeast(0.0), totalPaid)
    }

    /** Ближайшая дата оплаты ежемесячно в [paymentDay] после [after]. */
    private fun nextPaymentDate(after: LocalDate, paymentDay: Int): LocalDate {
        val monthValue = YearMonth.from(after).plusMonths(1)
        // The payment day is clamped to the length of the following month, so 31 becomes 28 or 29
        // in February.
        val candidate = monthValue.atDay(paymentDay.coerceIn(1, monthValue.lengthOfMonth()))
        return if (candidate.isAfter(after)) candidate else {
            val next = monthValue.plusMonths(1)
            next.atDay(paymentDay.coerceIn(1, next.lengthOfMonth()))
        }
    }

    /** Остаток долга с учётом графика и досрочек. */
    fun remainingDebt(credit: Credit, earlyRepayments: List<CreditEarlyRepayment> = emptyList()): Double =
        buildSchedule(credit, earlyRepayments).remaining

    /** Предпросмотр досрочки: месяцы и платёж до/после. */
    fun previewEarly(
        credit: Credit,
        earlyRepayments: List<CreditEarlyRepayment>,
        amount: Double,
        mode: String,
        date: LocalDate,
    ): CreditEarlyPreview {
        // Both schedules are built without overrides; the only difference is the extra repayment.
        val before = buildSchedule(credit, earlyRepayments)
        val after = buildSchedule(
            credit,
            earlyRepayments + CreditEarlyRepayment(
                userLogin = credit.userLogin,
                creditUuid = credit.uuid,
                date = date,
                amount = amount,
                mode = mode,
            ),
        )
        return CreditEarlyPreview(before.months, after.months, before.monthlyPayment, after.monthlyPayment)
    }

    /**
     * Перекредитование: останется тот же остаток, но под [newRate] сроком [newTermMonths].
     * «Переплатой» считаем превышение итоговых платежей по новой ставке над остатком долга.
     */
    fun refinance(
        credit: Credit,
        earlyRepayments: List<CreditEarlyRepayment>,
        newRate: Double,
        newTermMonths: Int,
    ): CreditRefinanceResult {
        val schedule = buildSchedule(credit, earlyRepayments)
        val remaining = schedule.remaining
        val currentPayment = schedule.monthlyPayment
        val today = LocalDate.now()
        // Interest of rows dated today or later.
        val futureRemainingInterest = schedule.rows.filter { !it.date.isBefore(today) }.sumOf { it.interest }
        val newPayment = annuityPayment(remaining, newRate, newTermMonths)
        val newTotal = newTermMonths * newPayment
        // For example, a remainder of 100000 at 12% over 12 months gives 8884.88 × 12 ≈ 106618.56,
        // so the overpayment is ≈ 6618.56.
        val newOverpayment = (newTotal - remaining).coerceAtLeast(0.0)
        // The last two fields are the monthly saving and the interest saving; negative values mean
        // the new terms cost more.
        return CreditRefinanceResult(
            currentPayment,
            newPayment,
            futureRemainingInterest,
            newOverpayment,
            currentPayment - newPayment,
            futureRemainingInterest - newOverpayment,
        )
    }

    /** Дата ближайшего платежа на сегодня. */
    fun nextPaymentDate(credit: Credit, early: List<CreditEarlyRepayment> = emptyList()): LocalDate? {
        val today = LocalDate.now()
        // Rows made only of early repayments have a zero payment and are skipped. The result is
        // null when no later row exists.
        return buildSchedule(credit, early).rows
            .firstOrNull { !it.date.isBefore(today) && it.payment > 0.0 }
            ?.date
    }
}
