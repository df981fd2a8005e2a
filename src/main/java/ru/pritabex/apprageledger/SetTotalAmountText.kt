/*
 * Shows amount times quantity, formatted with the user's currency, in the given view via the
 * total-amount string.
 */
package ru.pritabex.apprageledger

import android.widget.TextView

suspend fun CashFlowActivity.setTotalAmountText(totalAmountView: TextView) {
    val total = viewModel.getAmountWithCurrency(userDto.login, amount * quantity)
    val totalText = getString(R.string.total_amount, total)

    totalAmountView.text = totalText
}
