/*
 * Saves a primary-sync payload with caller-supplied salt and hash: after the FREE-subscription
 * check it sets credentials, sync time and registration on the server user object itself, writes
 * all entities in one Room transaction, then applies the feature payload.
 */
package ru.pritabex.apprageledger.service

import androidx.room.withTransaction

import java.time.LocalDateTime

import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.dto.sync.PrimarySyncFromServer
import ru.pritabex.apprageledger.model.entity.User

private suspend fun SyncService.primarySyncTransaction(user: User, server: PrimarySyncFromServer) {
    // Always inserts, even if a row for this login exists; applyPrimaryDataBlock chooses update
    // instead.
    db.userDao().insertUser(user)
    db.accountDao().insertAll(server.accounts)
    db.cashFlowDao().insertAll(server.cashFlows)
    db.metadataRepeatDao().insertAll(server.metadataRepeats)
    db.categoryDao().deleteForUser(user.login)
    db.categoryDao().insertAll(server.categories)
    applyNotifications(user.login, server.notificationSettings, server.reminders)
}

internal suspend fun SyncService.primarySyncLocal(
    server: PrimarySyncFromServer,
    salt: String,
    hash: String
) {
    if (server.user.subscription == SubscriptionType.FREE) throw SubscriptionRequiredException()
    val user = server.user
    user.salt = salt
    user.hash = hash
    user.syncDate = LocalDateTime.now()
    user.regComplete = true
    db.withTransaction {
        primarySyncTransaction(user, server)
    }
    applyFeaturePayload(user.login, server.featurePayload)
}
