/*
 * Saves a server primary-sync payload: rejects FREE subscriptions, keeps any stored hash and salt,
 * stamps sync time and completed registration, writes user, accounts, cash flows, repeats,
 * categories and notifications in one Room transaction, then applies the feature payload.
 */
package ru.pritabex.apprageledger.service

import androidx.room.withTransaction

import java.time.LocalDateTime

import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.dto.sync.PrimarySyncFromServer
import ru.pritabex.apprageledger.model.entity.User

private suspend fun SyncService.applyPrimaryDataTransaction(
    existing: User?,
    data: PrimarySyncFromServer
) {
    if (existing != null) db.userDao().updateUser(data.user) else db.userDao().insertUser(data.user)
    db.accountDao().insertAll(data.accounts)
    db.cashFlowDao().insertAll(data.cashFlows)
    db.metadataRepeatDao().insertAll(data.metadataRepeats)
    // Deleting the login's categories first makes the server list replace local ones instead of
    // merging.
    db.categoryDao().deleteForUser(data.user.login)
    db.categoryDao().insertAll(data.categories)
    applyNotifications(data.user.login, data.notificationSettings, data.reminders)
}

internal suspend fun SyncService.applyPrimaryDataLocal(data: PrimarySyncFromServer) {
    if (data.user.subscription == SubscriptionType.FREE) throw SubscriptionRequiredException()
    val existing = db.userDao().getUserByLogin(data.user.login)
    // Keep the locally stored credentials of an already known user
    data.user.hash = existing?.hash ?: ""
    data.user.salt = existing?.salt ?: ""
    data.user.syncDate = LocalDateTime.now()
    data.user.regComplete = true
    db.withTransaction {
        applyPrimaryDataTransaction(existing, data)
    }
    // Runs after the transaction commits, so a failure here leaves stored data in place.
    applyFeaturePayload(data.user.login, data.featurePayload)
}
