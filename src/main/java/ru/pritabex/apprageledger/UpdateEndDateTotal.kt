/*
 * Shows the currency-formatted total in the view, multiplying amount by the passed quantity rather
 * than a stored one.
 */
package ru.pritabex.apprageledger

import android.widget.TextView

suspend fun CashFlowActivity.updateEndDateTotal(totalAmountView: TextView, quantity: Int) {
    val total = viewModel.getAmountWithCurrency(userDto.login, amount * quantity)
    totalAmountView.text = getString(R.string.total_amount, total)
}
