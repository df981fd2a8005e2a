/*
 * Deletes a cash flow by its uuid for the selected date, then redraws the day list and month view
 * once the suspend call returns.
 */
package ru.pritabex.apprageledger

import ru.pritabex.apprageledger.model.dto.CashFlowDto

internal suspend fun CalendarActivity.deleteCashFlowAndRefresh(cashFlow: CashFlowDto) {
    viewModel.deleteCashFlow(cashFlow.uuid, selectedDate)
    updateCashFlowAdapter(selectedDate)
    monthAdapter.updateData(selectedDate)
}
