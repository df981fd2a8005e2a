/*
 * Replaces a user's local data with a server snapshot: clears every per-user table, writes the
 * user and server lists, then builds a default profile.
 */
package ru.pritabex.apprageledger.service

import ru.pritabex.apprageledger.model.dto.sync.PrimarySyncFromServer
import ru.pritabex.apprageledger.model.entity.Profile
import ru.pritabex.apprageledger.model.entity.User

internal suspend fun SyncService.replaceLocalTransaction(
    serverUser: User,
    existing: User?,
    data: PrimarySyncFromServer
) { // Первое подключение - подтягиваем все данные с сервера

    // All deletes run before any insert, so no stale local rows remain beside the server rows.
    db.cashFlowDao().deleteForUser(serverUser.login)
    db.metadataRepeatDao().deleteForUser(serverUser.login)
    db.accountDao().deleteForUser(serverUser.login)
    db.categoryDao().deleteForUser(serverUser.login)
    db.cashbackCategoryDao().deleteForUser(serverUser.login)
    db.notificationDao().deleteSettingsForUser(serverUser.login)
    db.profileDao().deleteForUser(serverUser.login)

    // The user row is never deleted; existing only chooses update or insert.
    if (existing != null) db.userDao().updateUser(serverUser)
    else db.userDao().insertUser(serverUser)

    db.accountDao().insertAll(data.accounts)
    db.cashFlowDao().insertAll(data.cashFlows)
    db.metadataRepeatDao().insertAll(data.metadataRepeats)
    db.categoryDao().insertAll(data.categories)
    db.cashbackCategoryDao().upsertAll(data.cashbackCategories)
    applyNotifications(data.user.login, data.notificationSettings, data.reminders)

    // With no non-deleted account this returns, leaving the user without a profile, since profiles
    // were cleared above.
    val firstAccount = data.accounts.firstOrNull { !it.isDelete } ?: return

    val profile = Profile(
        login = serverUser.login,
        lastAccGuid = firstAccount.uuid,
        lastAccName = firstAccount.label
    )
    db.profileDao().insert(profile)
}
