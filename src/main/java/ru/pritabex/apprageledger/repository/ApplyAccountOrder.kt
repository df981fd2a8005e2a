/*
 * Stores each listed account's list position as its sortOrder and saves only the accounts whose
 * order changed.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

internal suspend fun AppRepository.applyAccountOrder(
    orderedUuids: List<String>,
    login: String,
): Result<Unit> {
    val now = LocalDateTime.now()

    orderedUuids.forEachIndexed { index, itemUuid ->
        val account = db.accountDao().getByUuid(itemUuid)
        // Unknown uuids and accounts of other users are skipped but still use up an index, so [a,
        // unknown, b] gives b the order 2.
        if (account != null && account.userLogin == login && account.sortOrder != index) {
            db.accountDao().update(
                account.copy(
                    sortOrder = index,
                    lastDate = now,
                ),
            )
        }
    }

    return Result.success(Unit)
}
