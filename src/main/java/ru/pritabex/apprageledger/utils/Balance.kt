/*
 * Builds display strings for a user's balance, with its currency and a payment count, from the
 * user's first active account. Two parallel sets of helpers exist: one reads through AccountDao
 * and CashFlowDao, and the other through AppRepository. Both look up the active accounts for the
 * login, take the first, sum its non-deleted cash-flow units dated up to the chosen day, and
 * append that account's currency. With no active account, the amount is 0 and the currency is
 * empty.
 */
package ru.pritabex.apprageledger.utils

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import ru.pritabex.apprageledger.dao.AccountDao
import ru.pritabex.apprageledger.dao.CashFlowDao
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.repository.AppRepository

@Suppress("unused")
suspend fun getAmountWithCurrency(
    userId: String,
    accountDao: AccountDao,
    cashFlowDao: CashFlowDao,
    selectedDay: LocalDate
): String {
    val amount = getAmount(userId, accountDao, cashFlowDao, selectedDay)
    val currency = getCurrency(userId, accountDao)

    return amount.getFormatInt() + " " + currency
}

suspend fun getAmountWithCurrency(userId: String, accountDao: AccountDao, amount: Int): String {
    val currency = getCurrency(userId, accountDao)

    return "${amount.getFormatInt()} $currency"
}

/**
 * Russian plural choice: 11–14 are checked first because they end in 1–4 but take the plural form,
 * so 11 gives "11 платежей", 21 gives "21 платёж" and 3 gives "3 платежа". Negative values give
 * negative remainders and fall to the last form.
 */
fun Int.toPaymentString(): String {
    val mod100 = this % 100
    val mod10 = this % 10

    val word = when {
        mod100 in 11..14 -> "платежей"
        mod10 == 1 -> "платёж"
        mod10 in 2..4 -> "платежа"
        else -> "платежей"
    }

    return "$this $word"
}


/**
 * The month abbreviation comes from the default locale, because the formatter has no explicit
 * locale.
 */
fun getBalanceTextWithDate(date: LocalDate) =
    "Баланс на ${date.format(DateTimeFormatter.ofPattern("dd MMM"))}:"

suspend fun existCashFlowOfDay(
    login: String,
    accountDao: AccountDao,
    cashFlowDao: CashFlowDao,
    selectedDay: LocalDate,
): Boolean {
    val uuid =
        accountDao.getActiveByLogin(login).firstOrNull()?.uuid ?: return false
    val exist =
        cashFlowDao.existsByAccountIdAndDateAndIsDeleteFalse(uuid, selectedDay)
    return exist
}

suspend fun getAmount(
    login: String,
    accountDao: AccountDao,
    cashFlowDao: CashFlowDao,
    selectedDay: LocalDate
): Int {
    // Summing every unit up to and including selectedDay yields the running balance on that day,
    // not just that day's movement.
    val uuid = accountDao.getActiveByLogin(login).firstOrNull()?.uuid ?: return 0
    return cashFlowDao.getAllUnitsByAccountIdAndIsDeleteFalseAndDateOrBeforeDate(
        accountId = uuid,
        date = selectedDay
    ).sumOf { it }
}

@Suppress("unused")
suspend fun getCurrency(
    userId: String,
    accountDao: AccountDao
) =
    accountDao.getActiveByLogin(userId).firstOrNull()?.currency.orEmpty()

@Suppress("unused")
suspend fun getAmountWithCurrency(
    userId: String,
    repository: AppRepository,
    selectedDay: LocalDate
): String {
    val amount = getAmount(userId, repository, selectedDay)
    val currency = getCurrency(userId, repository)

    return amount.getFormatInt() + " " + currency
}

suspend fun getAmount(
    login: String,
    repository: AppRepository,
    selectedDay: LocalDate
): Int {
    val accounts = repository.getActiveAccountsByLogin(login)
    if (accounts.isEmpty()) {
        return 0
    }

    val accountId = accounts.first().uuid
    val sum = repository.getAllUnitsByAccountIdAndIsDeleteFalseAndDateOrBeforeDate(
        accountId,
        selectedDay
    ).sumOf { it }

    return sum
}

suspend fun getCurrency(
    userId: String,
    repository: AppRepository
) =
    repository.getActiveAccountsByLogin(userId).firstOrNull()?.currency.orEmpty()
