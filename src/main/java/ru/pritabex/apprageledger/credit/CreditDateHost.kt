/*
 * Contract for screens that need a date: the host shows a picker starting at initial and passes
 * the choice to onPicked.
 */
package ru.pritabex.apprageledger.credit

import java.time.LocalDate

import ru.pritabex.apprageledger.fragments.ChangeDateFragment

interface CreditDateHost : ChangeDateFragment.OnCompleteListener {

    fun pickCreditDate(initial: LocalDate, onPicked: (LocalDate) -> Unit)
}
