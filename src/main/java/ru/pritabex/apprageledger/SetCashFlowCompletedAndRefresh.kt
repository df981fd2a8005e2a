/*
 * Flips a cash flow's completion and refreshes only the day list, leaving the month view
 * untouched.
 */
package ru.pritabex.apprageledger

import ru.pritabex.apprageledger.model.dto.CashFlowDto

internal suspend fun CalendarActivity.setCashFlowCompletedAndRefresh(cashFlow: CashFlowDto) {
    val completed = !cashFlow.isComplete
    viewModel.setCashFlowCompleted(cashFlow.uuid, completed)
    updateCashFlowAdapter(selectedDate)
}
