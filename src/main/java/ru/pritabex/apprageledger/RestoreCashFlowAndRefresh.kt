/*
 * Restores a deleted cash flow for the selected date, then redraws the day list and month view
 * once the suspend call returns.
 */
package ru.pritabex.apprageledger

import ru.pritabex.apprageledger.model.dto.CashFlowDto

internal suspend fun CalendarActivity.restoreCashFlowAndRefresh(cashFlow: CashFlowDto) {
    viewModel.restoreDeletedCashFlow(cashFlow.uuid, selectedDate)
    updateCashFlowAdapter(selectedDate)
    monthAdapter.updateData(selectedDate)
}
