/*
 * Assembles one user's stored data into a BackupData snapshot and returns it as JSON. All reads go
 * through the database's DAOs inside a single IO-dispatched block, and the result is serialized
 * with the app-wide gson instance.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.GrossBuhApp
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.dto.BackupData

class AppRepository(private val db: AppDatabase) {

    // Gathers a user's accounts, credits, categories, reminders and profile from the
    // database and serializes them to JSON on the IO dispatcher.
    suspend fun exportBackup(login: String): String = withContext(Dispatchers.IO) {
        // Accounts are loaded first because cash flows and repeat metadata are fetched per account
        // uuid; with no accounts, both lists come out empty.
        val accounts = db.accountDao().getAllByLogin(login)
        // Reminders are loaded for every user and then filtered in memory by userLogin. The export
        // time is local date-time text with no zone.
        val data = BackupData(
            exportedAt = LocalDateTime.now().toString(), login = login,
            accounts = accounts,
            cashFlows = accounts.flatMap { db.cashFlowDao().getAllCashFlowsByAccountId(it.uuid) },
            metadataRepeats = accounts.flatMap { db.metadataRepeatDao().getAllByAccountId(it.uuid) },
            categories = db.categoryDao().getAllForUser(login),
            cashbackCategories = db.cashbackCategoryDao().getActive(login),
            credits = db.creditDao().getActive(login),
            creditEarlyRepayments = db.creditDao().getActive(login).flatMap { db.creditDao().getEarlyRepayments(login, it.uuid) },
            challenges = db.challengeDao().getActive(login),
            warranties = db.warrantyDao().getActive(login),
            trackedSubscriptions = db.trackedSubscriptionDao().getActive(login),
            notificationReminders = db.notificationDao().getAllReminders().filter { it.userLogin == login },
            notificationSettings = db.notificationDao().getSettings(login),
            profile = db.profileDao().getByLogin(login)
        )
        // The whole snapshot becomes one JSON string.
        GrossBuhApp.gson.toJson(data)
    }
}
