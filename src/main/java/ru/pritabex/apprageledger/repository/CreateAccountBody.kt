/*
 * Creates an account for a login, or reuses one whose name matches ignoring case. Active accounts
 * are loaded first and checked against the subscription limit. A clash with an active account
 * refreshes that account when a challenge key is given. Otherwise a soft-deleted match is revived,
 * or a fresh account is inserted at the end of the order. Failures throw through error with a
 * user-facing message.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime
import java.util.UUID
import ru.pritabex.apprageledger.model.entity.Account

internal suspend fun AppRepository.createAccountBody(
    login: String,
    ignoreLimit: Boolean,
    challengeKey: String?,
    cleanName: String,
): Result<Account> {
    val active = db.accountDao().getActiveByLogin(login)
    val user = db.userDao().getUserByLogin(login)
        ?: error("Пользователь не найден")
    if (!ignoreLimit) {
        // A null accountLimit means no cap; with a limit of 3 and 3 active accounts, creation
        // stops here unless ignoreLimit is set.
        user.subscription.accountLimit?.let { maxAllowed ->
            if (active.size >= maxAllowed) error("Доступно с подпиской")
        }
    }
    val conflict = active.find { it.label.equals(cleanName, ignoreCase = true) }
    if (conflict != null) {
        if (challengeKey == null) error("Счёт с таким названием уже есть")
        val now = LocalDateTime.now()
        val updated = conflict.copy(
            lastDate = now,
            challengeKey = challengeKey,
        )
        db.accountDao().update(updated)
        return Result.success(updated)
    }
    // A soft-deleted account with the same name is revived instead of creating a new one
    val deletedWithSameName = db.accountDao().getAllByLogin(login)
        .firstOrNull { it.isDelete && it.label.equals(cleanName, ignoreCase = true) }
    val now = LocalDateTime.now()
    // Places the account after the highest active sortOrder: orders 0 and 2 give 3, and no active
    // accounts give 0.
    val nextOrder = (active.maxOfOrNull { it.sortOrder } ?: -1) + 1
    return if (deletedWithSameName != null) {
        // Keeps the revived account's previous challenge key when the caller passes none.
        val resolvedChallenge = challengeKey ?: deletedWithSameName.challengeKey
        val revived = deletedWithSameName.copy(
            label = cleanName,
            isDelete = false,
            lastDate = now,
            sortOrder = nextOrder,
            challengeKey = resolvedChallenge,
        )
        db.accountDao().update(revived)
        Result.success(revived)
    } else {
        val account = Account(
            uuid = UUID.randomUUID().toString(),
            label = cleanName,
            userLogin = login,
            isDelete = false,
            lastDate = now,
            sortOrder = nextOrder,
            challengeKey = challengeKey,
        )
        db.accountDao().insert(account)
        Result.success(account)
    }
}
