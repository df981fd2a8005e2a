/*
 * Gathers a user's cash flows from all of their accounts and turns them into DTOs, either for
 * every date or for one day in sorted order. getAllCashFlows is the shared source for both list
 * functions: it looks up the user's accounts and then queries the flows of each account.
 */
package ru.pritabex.apprageledger.utils

import java.time.LocalDate

import ru.pritabex.apprageledger.dao.AccountDao
import ru.pritabex.apprageledger.dao.CashFlowDao
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.entity.CashFlow

/**
 * compareValues puts false before true, so incomplete items sort ahead of completed ones.
 */
private val cmpTaskParent = Comparator<CashFlowDto> { c1, c2 ->
    compareValues(c1.isComplete, c2.isComplete)
}

// Сначала незавершённые; затем по units: оба отрицательные — по возрастанию, иначе — по убыванию
val compareCashFlows = Comparator<CashFlowDto> { c1, c2 ->
    var ret = cmpTaskParent.compare(c1, c2)
    if (ret != 0) {
        ret
    } else {
        // Units of zero or more fall in the non-negative group, and they are ordered from largest
        // to smallest.
        if (c1.units >= 0) {
            if (c2.units >= 0) {
                c2.units.compareTo(c1.units)
            } else {
                // When the signs differ, the descending compare always puts the non-negative entry
                // ahead of the negative one.
                c2.units.compareTo(c1.units)
            }
        } else {
            // Traced example: units 5, 2, -1 and -7 sort as 5, 2, -7, -1, with the most negative
            // entry first among the negatives.
            if (c2.units < 0) {
                c1.units.compareTo(c2.units)
            } else {
                c2.units.compareTo(c1.units)
            }
        }
    }
}

/**
 * The result is not sorted; it keeps the account-by-account order of getAllCashFlows.
 */
suspend fun getListCashFlow(userId: String, accountDao: AccountDao, cashFlowDao: CashFlowDao): List<CashFlowDto> {
    val listCashFlow = getAllCashFlows(userId, accountDao, cashFlowDao)

    return listCashFlow.map { cashFlow -> cashFlow.toDto() }
}

suspend fun getListCashFlowByDate(userId: String, accountDao: AccountDao, cashFlowDao: CashFlowDao, date: LocalDate): List<CashFlowDto> {
    val listCashFlow = getAllCashFlows(userId, accountDao, cashFlowDao)

    return listCashFlow.filter { cashFlow -> cashFlow.date == date }
            .map { cashFlow -> cashFlow.toDto() }
            .sortedWith(compareCashFlows)
}

/**
 * This runs one DAO query per account and appends the flows in account order; a user with no
 * accounts gets an empty list.
 */
suspend fun getAllCashFlows(userId: String, accountDao: AccountDao, cashFlowDao: CashFlowDao): List<CashFlow> {
    val listCashFlow: MutableList<CashFlow> = mutableListOf()

    val listAccount = accountDao.getAllByLogin(userId)
    val listAccountId = listAccount.map { account -> account.uuid }

    for (accountId in listAccountId) {
        listCashFlow.addAll(cashFlowDao.getAllCashFlowsByAccountId(accountId))
    }

    return listCashFlow
}
