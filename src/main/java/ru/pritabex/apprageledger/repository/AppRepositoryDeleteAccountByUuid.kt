/*
 * Soft-deletes an account by uuid, keeps at least one active account per login, and repoints the
 * profile's last-used account if the deleted one was it.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

internal suspend fun AppRepository.deleteAccountByUuidBody(uuid: String): Result<Unit> {
    val account = db.accountDao().getByUuid(uuid) ?: throw IllegalStateException("Счёт не найден")
    val active = db.accountDao().getActiveByLogin(account.userLogin)
    if (active.size <= 1) throw IllegalStateException("Нельзя удалить единственный счёт")
    val now = LocalDateTime.now()
    db.accountDao().update(account.copy(isDelete = true, lastDate = now))
    val profile = db.profileDao().getByLogin(account.userLogin)
    if (profile != null && profile.lastAccGuid == uuid) {
        // The active list was read before the update and holds at least two accounts, so first
        // always finds one other than uuid.
        val next = active.first { it.uuid != uuid }
        db.profileDao().update(profile.copy(lastAccGuid = next.uuid, lastAccName = next.label))
    }
    return Result.success(Unit)
}
