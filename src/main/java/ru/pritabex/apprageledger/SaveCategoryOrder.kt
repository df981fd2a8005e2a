/*
 * Saves the adapter's current category order, as UUIDs, to the repository under the user's login.
 */
package ru.pritabex.apprageledger

import ru.pritabex.apprageledger.repository.AppRepository

suspend fun CashFlowActivity.saveCategoryOrder() {
    val repository = AppRepository(this)
    val login = userDto.login
    val order = categoryAdapter.orderedUuids()
    repository.reorderCategories(login, order)
}
