/*
 * Inserts or updates a credit, clears its deleted flag and returns its id.
 */
package ru.pritabex.apprageledger.repository

import ru.pritabex.apprageledger.model.entity.Credit

internal suspend fun AppRepository.saveCredit(item: Credit): Long {
    return if (item.id == 0L) {
        // New credits go to the end of the user's list
        val maxOrder = db.creditDao().maxSortOrder(item.userLogin)
        // If the user's highest sort order is 4, the new credit gets 5.
        val credit = item.copy(sortOrder = (maxOrder ?: -1) + 1, isDelete = false)
        db.creditDao().insert(credit)
    } else {
        // Updates keep the caller's order, and no timestamp is set here.
        db.creditDao().update(item.copy(isDelete = false))
        item.id
    }
}
