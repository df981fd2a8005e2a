/*
 * Restores a deleted transfer, then redraws the selected day's cash flows and the month view.
 */
package ru.pritabex.apprageledger

internal suspend fun CalendarActivity.restoreTransferAndRefresh(transferId: String) {
    viewModel.restoreDeletedTransfer(transferId)
    updateCashFlowAdapter(selectedDate)
    monthAdapter.updateData(selectedDate)
}
