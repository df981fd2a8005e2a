/*
 * Stores a credit early repayment off the main thread and returns its id.
 */
package ru.pritabex.apprageledger.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.model.entity.CreditEarlyRepayment

suspend fun AppRepository.saveEarlyRepayment(item: CreditEarlyRepayment): Long = withContext(Dispatchers.IO) {
    // A zero id marks a new row, and insertEarly's return value becomes the result.
    if (item.id == 0L) {
        db.creditDao().insertEarly(item)
    } else {
        db.creditDao().updateEarly(item)
        item.id
    }
}
