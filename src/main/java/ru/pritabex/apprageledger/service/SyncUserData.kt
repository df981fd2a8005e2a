/*
 * Merges a server sync response into the local database for one user and then marks that user as
 * synced. Accounts keep their locally stored sort order, and cash flows are taken only when they
 * are not older than the local copy. Categories are stored only for non-free subscriptions.
 * Notification settings, reminders and tombstone cleanup run only when the response carries
 * settings.
 */
package ru.pritabex.apprageledger.service

import java.time.LocalDateTime
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.dto.sync.SyncResponseDto
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.NotificationSettings
import ru.pritabex.apprageledger.model.entity.User

internal suspend fun SyncService.syncUserData(
    user: User,
    response: SyncResponseDto,
    now: LocalDateTime
): Int {
    // keep the sort order already stored locally for known accounts
    val existing = db.accountDao().getAllByLogin(user.login).associateBy { it.uuid }
    db.accountDao().insertAll(response.accounts.map { acc ->
        acc.copy(sortOrder = existing[acc.uuid]?.sortOrder ?: acc.sortOrder)
    })
    // skip remote cash flows that are older than the local copy
    val importedFlows = mutableListOf<CashFlow>()
    response.cashFlows.forEach { cashFlow ->
        val local = db.cashFlowDao().getByUuid(cashFlow.uuid)
        // Equal timestamps count as current, so a remote 10:00 against a local 10:00 is imported,
        // while a remote 09:59 is skipped.
        if (local == null || !cashFlow.lastDate.isBefore(local.lastDate)) {
            importedFlows += cashFlow
        }
    }
    db.cashFlowDao().insertAll(importedFlows)
    db.metadataRepeatDao().insertAll(response.metadataRepeats)
    if (user.subscription != SubscriptionType.FREE)
        db.categoryDao().insertAll(response.categories)
    db.cashbackCategoryDao().upsertAll(response.cashbackCategories)
    response.notificationSettings?.let { remote ->
        db.notificationDao().upsertSettings(
            NotificationSettings(
                user.login, remote.enabled, remote.defaultsSeeded,
                remote.cashbackEnabled, remote.cashbackHour, remote.cashbackMinute, remote.cashbackDay
            )
        )
        applyReminders(user.login, response.reminders)
        // Runs only after reminders are applied and only when settings arrived, so tombstones
        // survive a response without settings.
        db.notificationDao().deleteSyncedTombstones(user.login)
    }
    return db.userDao().updateUser(user.copy(syncDate = now))
}
