/*
 * Restores one user's data from a JSON backup. It parses the backup, checks it, rebinds every
 * record to the given login and passes them all to importBackupTransaction inside a single Room
 * transaction. All checks run before the database is touched, so a rejected file writes nothing.
 * Any exception from parsing, checks or the transaction comes back as Result.failure rather than
 * being thrown.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction

import ru.pritabex.apprageledger.GrossBuhApp
import ru.pritabex.apprageledger.model.dto.BackupData

/**
 * Восстановление из JSON в транзакции: параметры и данные пользователя целиком.
 * @return общее число импортированных записей.
 */
suspend fun AppRepository.importBackupBody(json: String, login: String): Result<Int> = try {
    // Gson returns null for empty input, and the elvis turns that into a failure.
    val parsed = GrossBuhApp.gson.fromJson(json, BackupData::class.java)
        ?: throw IllegalArgumentException("Пустой файл резервной копии")
    if (parsed.format != "grossbuh-backup") {
        throw IllegalArgumentException("Это не резервная копия ГроссБух")
    }
    // Versions 1 and lower pass, so a file with formatVersion 2 is rejected.
    if (parsed.formatVersion > 1) {
        throw IllegalArgumentException("Файл создан более новой версией приложения")
    }
    // The login must match exactly, so one user's backup cannot be restored under another login.
    if (parsed.login != login) {
        throw IllegalArgumentException("Резервная копия принадлежит другому пользователю")
    }
    val accounts = parsed.accounts
    val accountUuids = accounts.map { it.uuid }.toSet()
    // Every cash flow and repeat must reference an account uuid from the same file, and a single
    // bad reference rejects the whole import.
    val danglingItem = parsed.cashFlows.any { it.accountId !in accountUuids } ||
        parsed.metadataRepeats.any { it.accountId !in accountUuids }
    if (danglingItem) {
        throw IllegalArgumentException("В резервной копии повреждены ссылки на счета")
    }

    val accountsToInsert = accounts.map { it.copy(userLogin = login) }
    val cashFlowsToInsert = parsed.cashFlows.map {
        it.copy(accountId = it.accountId)
    }
    val repeatsToInsert = parsed.metadataRepeats.map {
        it.copy(accountId = it.accountId)
    }
    val categoriesToInsert = parsed.categories.map {
        it.copy(userLogin = login)
    }
    // These records get id 0, while accounts, cash flows, repeats and
    // categories keep the ids stored in the file.
    val cashbackToInsert = parsed.cashbackCategories.map {
        it.copy(id = 0, userLogin = login)
    }
    val creditsToInsert = parsed.credits.map {
        it.copy(id = 0, userLogin = login)
    }
    val repaymentsToInsert = parsed.creditEarlyRepayments.map {
        it.copy(id = 0, userLogin = login)
    }
    // orEmpty covers fields missing from the JSON. Participations pointing at unknown accounts are
    // dropped quietly, unlike the rejection above.
    val participationsToInsert = parsed.challengeParticipations.orEmpty()
        .filter { it.accountUuid in accountUuids }
        .map { it.copy(id = 0, userLogin = login) }
    val warrantiesToInsert = parsed.warranties.orEmpty()
        .map { it.copy(id = 0, userLogin = login) }
    val subscriptionsToInsert = parsed.trackedSubscriptions.orEmpty()
        .map { it.copy(id = 0, userLogin = login) }
    val remindersToInsert = parsed.reminders.map {
        it.copy(id = 0, userLogin = login)
    }
    val notificationsToImport = parsed.notificationSettings?.copy(userLogin = login)
    val firstActiveAccount = accountsToInsert.firstOrNull { !it.isDelete }
    // This prefers the first non-deleted account, then any first account, then null when the
    // backup has no accounts.
    val fallbackAccountUuid = firstActiveAccount?.uuid ?: accountsToInsert.firstOrNull()?.uuid
    // If lastAccGuid is not among the imported accounts, the profile is repointed to the fallback
    // account and its label. With no accounts, both fields become empty strings.
    val profileToImport = parsed.profile?.let { saved ->
        val profileAccountUuid = if (saved.lastAccGuid in accountUuids) {
            saved.lastAccGuid
        } else {
            fallbackAccountUuid ?: ""
        }
        val profileAccountName = if (saved.lastAccGuid in accountUuids) {
            saved.lastAccName
        } else {
            accountsToInsert.firstOrNull { it.uuid == fallbackAccountUuid }?.label ?: ""
        }
        saved.copy(
            login = login,
            lastAccGuid = profileAccountUuid,
            lastAccName = profileAccountName
        )
    }

    db.withTransaction {
        importBackupRecords(
            login = login,
            accounts = accountsToInsert,
            cashFlows = cashFlowsToInsert,
            metadata = repeatsToInsert,
            categories = categoriesToInsert,
            cashback = cashbackToInsert,
            credits = creditsToInsert,
            creditEarly = repaymentsToInsert,
            challenges = participationsToInsert,
            warranties = warrantiesToInsert,
            trackedSubscriptions = subscriptionsToInsert,
            reminders = remindersToInsert,
            settings = notificationsToImport,
            profile = profileToImport
        )
    }
    // The total counts records after filtering and leaves out the profile and notification
    // settings.
    Result.success(
        accountsToInsert.size + cashFlowsToInsert.size + repeatsToInsert.size +
            categoriesToInsert.size + cashbackToInsert.size + creditsToInsert.size +
            repaymentsToInsert.size + participationsToInsert.size +
            warrantiesToInsert.size + subscriptionsToInsert.size + remindersToInsert.size
    )
} catch (exception: Exception) {
    Result.failure(exception)
}
