/*
 * Rebuilds an existing transfer series. It loads the stored repeat metadata, updates the series'
 * old cash flows by group and saves the new settings over the old record. It then writes an
 * outgoing and an incoming cash flow for each repetition. Parameters are checked by
 * TransferSeriesTransaction, which also opens the surrounding transaction. Errors here are thrown
 * with error() rather than returned as a failure.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID

import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.utils.getMaxDate

/** Внутреннее тело транзакции [TransferSeriesTransaction]. */
internal class TransferSeriesBody(
    private val repository: AppRepository,
    private val seriesId: String,
    private val description: String?,
    private val fromAccountId: String,
    private val toAccountId: String,
    private val period: String,
    private val isLimit: Boolean,
    private val count: Int,
    private val date: LocalDate,
    private val amount: Int
) {
    suspend operator fun invoke(): Result<Unit> {
        // If no series has this id, an IllegalStateException is thrown, and the caller turns it
        // into a failure.
        val old = repository.db.metadataRepeatDao().getMetadataRepeatById(seriesId)
            ?: error("Серия переводов не найдена")
        val now = LocalDateTime.now()
        // A blank or whitespace-only description becomes null, so both halves fall back to auto
        // descriptions naming the other account.
        val desc = description?.trim()?.takeIf { it.isNotEmpty() }
        val fromAccount = repository.db.accountDao().getByUuid(fromAccountId) ?: error("Счёт не найден")
        val toAccount = repository.db.accountDao().getByUuid(toAccountId) ?: error("Счёт не найден")
        val groupDescOut =
            desc ?: repository.transferAutoDescription("Перевод на ", toAccount.label)
        val groupDescIn =
            desc ?: repository.transferAutoDescription("Перевод от ", fromAccount.label)
        // This runs before the insert below, so the group update touches only the previous rows
        // and not the new rows with the same groupUUID.
        repository.db.cashFlowDao().updateDeleteStatusByGroup(seriesId, now)
        // With a limit, the end is the date of the last repetition, index count - 1. For example,
        // count 3 gives date plus two periods.
        val toDateLimit = if (isLimit) repository.addTransferPeriod(date, period, count - 1) else getMaxDate()
        // Copying old keeps the fields of the stored record that are not listed here.
        repository.db.metadataRepeatDao().insert(
            old.copy(
                transferDescription = desc,
                period = period,
                isLimit = isLimit,
                quantityRepeats = count,
                dateStart = date,
                dateEnd = toDateLimit,
                accountId = fromAccountId,
                isDelete = false,
                lastDate = now,
                transferToAccountId = toAccountId,
                transferAmount = amount
            )
        )
        val cashFlows = mutableListOf<CashFlow>()
        repeat(count) { i ->
            val pairId = UUID.randomUUID().toString()
            val transferId = UUID.randomUUID().toString()
            // Repetition i is shifted by i periods, so repetition 0 falls on the start date
            // itself.
            val repeatDate = repository.addTransferPeriod(date, period, i)
            // Dates up to and including today get true, and future dates get false.
            val status = !repeatDate.isAfter(LocalDate.now())

            val outFlow = CashFlow(
                uuid = transferId,
                uuidGroup = seriesId,
                date = repeatDate,
                description = groupDescOut,
                category = "Перевод",
                units = -amount,
                isComplete = status,
                accountId = fromAccountId,
                isDelete = false,
                lastDate = now,
                transferId = pairId
            )
            cashFlows.add(outFlow)
            // Входящая часть перевода получает собственный uuid и ту же связку pairId
            cashFlows.add(
                outFlow.copy(
                    uuid = UUID.randomUUID().toString(),
                    description = groupDescIn,
                    units = amount,
                    isComplete = !repeatDate.isAfter(LocalDate.now()),
                    accountId = toAccountId
                )
            )
        }
        // All 2 × count rows go in one call. For example, count 12 writes 24 cash flows.
        repository.db.cashFlowDao().insertAll(cashFlows)
        return Result.success(Unit)
    }
}
