/*
 * Inserts a batch of cash flows through the DAO's insertAll.
 */
package ru.pritabex.apprageledger.repository

import ru.pritabex.apprageledger.model.entity.CashFlow

suspend fun AppRepository.insertCashFlowsInTransaction(cashFlows: List<CashFlow>) {
    db.cashFlowDao().insertAll(cashFlows)
}
