/*
 * Saves a repeat rule and its cash flows on the IO dispatcher in one Room transaction, after
 * checking the recurring limit for the account's user.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.MetadataRepeat

suspend fun AppRepository.saveRepeatSeriesInTransaction(
    metadataRepeat: MetadataRepeat,
    cashFlows: List<CashFlow>
) = withContext(Dispatchers.IO) {
    db.withTransaction {
        // A missing account throws here, inside the transaction, before anything is inserted.
        val account = db.accountDao().getByUuid(metadataRepeat.accountId)
            ?: error("Счёт не найден")
        requireRecurringLimit(account.userLogin)

        db.metadataRepeatDao().insert(metadataRepeat)
        db.cashFlowDao().insertAll(cashFlows)
    }
}
