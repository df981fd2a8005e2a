/*
 * Toggles a transfer's completion from the shown cash flow's flag, then refreshes the day list and
 * month view.
 */
package ru.pritabex.apprageledger

import ru.pritabex.apprageledger.model.dto.CashFlowDto

internal suspend fun CalendarActivity.setTransferCompletedAndRefresh(transferId: String, cashFlow: CashFlowDto) {
    // The new state is the opposite of the displayed one, so a complete row becomes incomplete.
    val completed = !cashFlow.isComplete
    viewModel.setTransferCompleted(transferId, completed)
    updateCashFlowAdapter(selectedDate)
    monthAdapter.updateData(selectedDate)
}
