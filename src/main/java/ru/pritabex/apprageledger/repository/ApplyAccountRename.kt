/*
 * Renames an account after checking that the name is unique among the owner's active accounts. It
 * then copies the name into the profile when that account is the profile's last selected one.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

import ru.pritabex.apprageledger.model.entity.Account

internal suspend fun AppRepository.applyAccountRename(
    uuid: String,
    cleanName: String,
): Result<Account> {
    // Failures throw an exception instead of returning Result.failure.
    val account = db.accountDao().getByUuid(uuid)
        ?: throw IllegalStateException("Счёт не найден")

    val existing = db.accountDao().getActiveByLogin(account.userLogin)
    // The check ignores case and skips the account itself, so renaming "Cash" to "cash" passes.
    if (existing.any { it.uuid != uuid && it.label.equals(cleanName, ignoreCase = true) }) {
        throw IllegalStateException("Счёт с таким названием уже есть")
    }

    val updated = account.copy(
        label = cleanName,
        lastDate = LocalDateTime.now(),
    )
    db.accountDao().update(updated)

    // Если переименованный счёт последний выбранный в профиле, обновить и имя там
    db.profileDao().getByLogin(updated.userLogin)
        ?.takeIf { it.lastAccGuid == uuid }
        ?.let { db.profileDao().update(it.copy(lastAccName = cleanName)) }

    return Result.success(updated)
}
