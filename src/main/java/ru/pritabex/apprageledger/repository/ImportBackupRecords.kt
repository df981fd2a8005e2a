/*
 * Wipes every stored record for one user and rebuilds them from backup lists, so the result is a
 * replacement, not a merge. All deletions run first, then the inserts, each going through the DAO
 * that owns that kind of record. The caller supplies the login and the decoded records.
 */
package ru.pritabex.apprageledger.repository

import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.CashbackCategory
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.model.entity.ChallengeParticipation
import ru.pritabex.apprageledger.model.entity.Credit
import ru.pritabex.apprageledger.model.entity.CreditEarlyRepayment
import ru.pritabex.apprageledger.model.entity.MetadataRepeat
import ru.pritabex.apprageledger.model.entity.NotificationSettings
import ru.pritabex.apprageledger.model.entity.Profile
import ru.pritabex.apprageledger.model.entity.Reminder
import ru.pritabex.apprageledger.model.entity.TrackedSubscription
import ru.pritabex.apprageledger.model.entity.Warranty

/**
 * Deletes all stored data of the user [login] and replaces it with the records from a backup.
 */
internal suspend fun AppRepository.importBackupRecords(
    login: String,
    accounts: List<Account>,
    cashFlows: List<CashFlow>,
    metadata: List<MetadataRepeat>,
    categories: List<Category>,
    cashback: List<CashbackCategory>,
    credits: List<Credit>,
    creditEarly: List<CreditEarlyRepayment>,
    challenges: List<ChallengeParticipation>,
    warranties: List<Warranty>,
    trackedSubscriptions: List<TrackedSubscription>,
    reminders: List<Reminder>,
    settings: NotificationSettings?,
    profile: Profile?
) {
    // Every delete finishes before any insert, so no backup row can be removed by a later delete
    // for the same login.
    db.cashFlowDao().deleteForUser(login)
    db.metadataRepeatDao().deleteForUser(login)
    db.accountDao().deleteForUser(login)
    db.categoryDao().deleteForUser(login)
    db.cashbackCategoryDao().deleteForUser(login)
    // Early repayment rows are deleted before credit rows here, and inserted after them below: the
    // reverse order.
    db.creditDao().deleteEarlyForUser(login)
    db.creditDao().deleteForUser(login)
    db.challengeDao().deleteForUser(login)
    db.warrantyDao().deleteForUser(login)
    db.trackedSubscriptionDao().deleteForUser(login)
    db.notificationDao().deleteRemindersForUser(login)
    db.notificationDao().deleteSettingsForUser(login)
    db.profileDao().deleteForUser(login)
    // Accounts go in before cash flows, the reverse of their deletion order above.
    db.accountDao().insertAll(accounts)
    db.cashFlowDao().insertAll(cashFlows)
    db.metadataRepeatDao().insertAll(metadata)
    db.categoryDao().insertAll(categories)
    db.cashbackCategoryDao().upsertAll(cashback)
    // Credits and the lists that follow are written one record at a time, as these DAOs take
    // single records.
    credits.forEach { db.creditDao().insert(it) }
    creditEarly.forEach { db.creditDao().insertEarly(it) }
    challenges.forEach { db.challengeDao().save(it) }
    warranties.forEach { db.warrantyDao().save(it) }
    trackedSubscriptions.forEach { db.trackedSubscriptionDao().save(it) }
    db.notificationDao().insertAllReminders(reminders)
    // A null settings or profile leaves the user with none, because the old row was already
    // deleted above.
    settings?.let { db.notificationDao().upsertSettings(it) }
    profile?.let { db.profileDao().insert(it) }
}
