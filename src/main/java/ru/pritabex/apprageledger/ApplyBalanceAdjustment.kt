/*
 * Records a manual balance adjustment for the selected date, then reloads that day and refreshes
 * the cash-flow list and month view.
 */
package ru.pritabex.apprageledger

import android.widget.Toast

internal suspend fun CalendarActivity.applyBalanceAdjustment(amount: String) {
    try {
        // The amount must parse as a whole Int. For example, "12.50" or an empty string gives
        // null, shows a toast and returns before anything is created.
        val adjustmentCents = amount.toIntOrNull()
            ?: run {
                Toast.makeText(this@applyBalanceAdjustment, "Некорректная сумма", Toast.LENGTH_SHORT).show()
                return
            }
        viewModel.createBalanceAdjustment(userDto, selectedDate, adjustmentCents)
        // The reload and redraw must come after the creation so the new adjustment appears on
        // screen.
        viewModel.loadDayData(userDto, selectedDate)
        renderCashFlows()
        monthAdapter.updateData(selectedDate)
    } catch (e: Exception) {
        Toast.makeText(
            this@applyBalanceAdjustment,
            "Ошибка изменения баланса: ${e.message ?: "неизвестная ошибка"}",
            Toast.LENGTH_SHORT
        ).show()
    }
}
