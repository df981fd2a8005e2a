/*
 * Moves one account by delta places among its owner's active accounts, then writes sortOrder for
 * every account whose position in the reordered list changed, so the order stays contiguous from
 * zero.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

internal suspend fun AppRepository.moveAccountBlock(uuid: String, delta: Int): Result<Unit> {
    val source = db.accountDao().getByUuid(uuid) ?: error("Счёт не найден")
    val active = db.accountDao().getActiveByLogin(source.userLogin).toMutableList()
    val fromIndex = active.indexOfFirst { it.uuid == uuid }
    val toIndex = fromIndex + delta
    // An unknown uuid or a move past either end writes nothing and still returns success; index 0
    // with delta -1 gives -1 and stops here.
    if (fromIndex < 0 || toIndex < 0 || toIndex >= active.size) return Result.success(Unit)

    val moved = active.removeAt(fromIndex)
    active.add(toIndex, moved)
    val now = LocalDateTime.now()

    // Persist the new position of every account whose sort order changed
    active.forEachIndexed { index, account ->
        if (account.sortOrder != index) {
            db.accountDao().update(account.copy(sortOrder = index, lastDate = now))
        }
    }

    return Result.success(Unit)
}
