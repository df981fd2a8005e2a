/*
 * Writes a transfer as two linked CashFlow rows: a negative one on the source account and a
 * positive one on the target, both sharing one transferKey. A new transfer gets count such pairs
 * on successive period dates. When count exceeds one, a MetadataRepeat is also stored, and its
 * uuid becomes every row's repeatedId. An edit rewrites the existing pair instead. The code relies
 * on the caller's transaction and on the caller's checks of amount, distinct accounts and repeat
 * period.
 */
package ru.pritabex.apprageledger.repository

import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.MetadataRepeat
import ru.pritabex.apprageledger.utils.getMaxDate
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID

internal suspend fun AppRepository.saveTransferInTransaction(
    login: String,
    description: String?,
    transferId: String?,
    count: Int,
    repeatPeriod: String?,
    repeatForever: Boolean,
    date: LocalDate,
    fromAccountId: String,
    toAccountId: String,
    amount: Int
): Result<Unit> {
    // Only the login's active accounts are searched, so any other account id fails the checks
    // below.
    val accounts = db.accountDao().getActiveByLogin(login)
    val fromAccount = checkNotNull(accounts.find { it.uuid == fromAccountId }) { "Счёт не найден" }
    val toAccount = checkNotNull(accounts.find { it.uuid == toAccountId }) { "Счёт не найден" }
    val now = LocalDateTime.now()
    // A blank or whitespace-only description becomes null, so each side falls back to an automatic
    // text naming the other account.
    val trimmed = description?.trim()?.takeIf { it.isNotEmpty() }
    val spendDescription = trimmed ?: transferAutoDescription("Перевод на ", toAccount.label)
    val receiveDescription = trimmed ?: transferAutoDescription("Перевод от ", fromAccount.label)

    if (transferId == null) {
        val repeatId = if (count > 1) UUID.randomUUID().toString() else null
        val flows = buildList {
            // Each pair gets its own transferKey so it can later be loaded alone through
            // getByTransferId; a count of 3 yields six rows.
            repeat(count) { index ->
                val transferKey = UUID.randomUUID().toString()
                val occurrenceDate = addTransferPeriod(date, repeatPeriod, index)
                val spend = CashFlow(
                    uuid = UUID.randomUUID().toString(),
                    uuidGroup = repeatId,
                    date = occurrenceDate,
                    description = spendDescription,
                    category = "Перевод",
                    units = -amount,
                    isComplete = !occurrenceDate.isAfter(LocalDate.now()),
                    accountId = fromAccountId,
                    isDelete = false,
                    lastDate = now,
                    transferId = transferKey
                )
                add(spend)
                add(
                    spend.copy(
                        uuid = UUID.randomUUID().toString(),
                        description = receiveDescription,
                        units = amount,
                        isComplete = !occurrenceDate.isAfter(LocalDate.now()),
                        accountId = toAccountId
                    )
                )
            }
        }
        if (repeatId != null) {
            // This is non-null here because repeatId exists only when count > 1, and in that case
            // saveTransfer has already required a non-blank period.
            val safePeriod = repeatPeriod!!
            // Without repeatForever, the series ends at the last generated occurrence, index count
            // - 1.
            val until = if (repeatForever) getMaxDate() else addTransferPeriod(date, safePeriod, count - 1)
            val meta = MetadataRepeat(
                uuid = repeatId,
                period = safePeriod,
                isLimit = !repeatForever,
                quantityRepeats = count,
                dateStart = date,
                dateEnd = until,
                accountId = fromAccountId,
                isDelete = false,
                lastDate = now,
                transferToAccountId = toAccountId,
                transferAmount = amount,
                transferDescription = trimmed
            )
            db.metadataRepeatDao().insert(meta)
        }
        db.cashFlowDao().insertAll(flows)
        return Result.success(Unit)
    }

    val group = db.cashFlowDao().getByTransferId(transferId)
    // A transfer must be exactly two rows; the negative one is the spend side and the other is the
    // receive side.
    check(group.size == 2) { "Перевод не найден" }
    val spend = checkNotNull(group.find { it.units < 0 }) { "Повреждённая пара перевода" }
    val receive = group.first { it.uuid != spend.uuid }
    // Both rows keep their uuids, transferId and repeatedId through copy; only date, text, amount,
    // status, account and timestamp change.
    db.cashFlowDao().insertAll(
        listOf(
            spend.copy(
                date = date,
                description = spendDescription,
                units = -amount,
                isComplete = !date.isAfter(LocalDate.now()),
                accountId = fromAccountId,
                lastDate = now
            ),
            receive.copy(
                date = date,
                description = receiveDescription,
                units = amount,
                isComplete = !date.isAfter(LocalDate.now()),
                accountId = toAccountId,
                lastDate = now
            )
        )
    )
    return Result.success(Unit)
}
