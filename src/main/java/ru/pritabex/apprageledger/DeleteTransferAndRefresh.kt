/*
 * Deletes a transfer, then redraws the selected day's cash flows and the month view.
 */
package ru.pritabex.apprageledger

internal suspend fun CalendarActivity.deleteTransferAndRefresh(transferId: String) {
    viewModel.deleteTransfer(transferId)
    updateCashFlowAdapter(selectedDate)
    monthAdapter.updateData(selectedDate)
}
