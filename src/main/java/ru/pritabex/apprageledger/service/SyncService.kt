/*
 * Synchronizes a user's local Room database with the backend in both directions. synchronizeData
 * collects rows changed since the user's syncDate, posts them with a JSON feature snapshot and
 * applies the server response inside a transaction. replaceLocalFromServer, applyPrimaryData and
 * primarySync instead write a full server snapshot locally. A companion-level mutex serializes
 * synchronizeData across every SyncService instance, and the feature tables always travel as a
 * whole FeatureSnapshot built by buildFeaturePayload and restored by applyFeaturePayload.
 */
package ru.pritabex.apprageledger.service

import android.content.Context
import androidx.room.withTransaction
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import ru.pritabex.apprageledger.GrossBuhApp
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.dto.NotificationSettingsDto
import ru.pritabex.apprageledger.model.dto.ReminderDto
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.dto.sync.FeatureSnapshot
import ru.pritabex.apprageledger.model.dto.sync.PrimarySyncFromServer
import ru.pritabex.apprageledger.model.dto.sync.SyncRequestDto
import ru.pritabex.apprageledger.model.entity.NotificationSettings
import ru.pritabex.apprageledger.model.entity.Reminder
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.service.api.BackApiService

class SyncService(context: Context) {

    /**
     * The application context is kept, so the service does not hold a reference to whichever
     * Activity or component created it.
     */
    private val appContext = context.applicationContext

    private val backApiService = BackApiService(appContext)
    internal val db = AppDatabase.getDatabase(appContext)
    private val repository = AppRepository(appContext)

    companion object {
        // The mutex lives in the companion, so it is shared by all instances; a per-instance mutex
        // would let two SyncService objects run synchronizeData at the same time.
        private val syncMutex = Mutex()
    }

    /**
     * Runs on the IO dispatcher and reports every ordinary error as Result.failure; only
     * cancellation escapes as an exception.
     */
    suspend fun synchronizeData(userDto: UserDto): Result<Unit> = withContext(Dispatchers.IO) {
        // Синхронизации выполняются строго по очереди.
        syncMutex.withLock {
            // An active scenario for this login blocks the sync before any server call or
            // subscription check.
            if (db.scenarioDao().getActiveScenario(userDto.login) != null) {
                return@withLock Result.failure(IllegalStateException("Сначала выйдите из режима «Если»"))
            }
            try {
                var user = db.userDao().getUserByLogin(userDto.login)
                    ?: throw IllegalStateException("Пользователь не найден")

                val subscriptionUntil = user.subscriptionUntil
                // A null subscriptionUntil never expires; a date counts as expired only when
                // strictly before today, so an end date of today still allows the sync.
                val subscriptionExpired = subscriptionUntil != null && subscriptionUntil.isBefore(LocalDate.now())
                if (user.subscription == SubscriptionType.FREE || subscriptionExpired) {
                    return@withLock Result.failure(SubscriptionRequiredException())
                }

                // Аккаунт на сервере уже создан, а регистрация не завершена: отправляем всё целиком.
                val fullUpload = user.serverAccountCreated && !user.regComplete

                // Registration is unfinished and no server account exists yet: non-simple users
                // are registered and logged in, then the method returns success without uploading
                // data; simpleReg users get success with nothing sent.
                if (!user.regComplete && !fullUpload) {
                    if (!user.simpleReg) {
                        repository.registerOnServer(user)
                        backApiService.login(user.login, user.hash)
                    }
                    return@withLock Result.success(Unit)
                }

                // The token is checked twice: if it cannot be refreshed, a login is attempted and
                // the token is checked again, and only a second failure aborts the sync.
                if (!backApiService.ensureFreshAccessToken()) {
                    backApiService.loginIfPossible(user.login, user.hash)
                }
                if (!backApiService.ensureFreshAccessToken()) {
                    throw IllegalStateException("Нет связи с сервером. Данные сохранены локально")
                }

                val nowFull = LocalDateTime.now()
                // syncDate в будущем не должен сдвигать границу выборки дальше now().
                val modifiedAfter = if (fullUpload) {
                    LocalDateTime.of(2000, 1, 1, 0, 0)
                } else {
                    // For example, with syncDate June 10 and now June 9, minOf picks June 9 and
                    // the bound becomes June 8; the one-day overlap re-sends rows changed near the
                    // previous sync boundary.
                    minOf(user.syncDate, nowFull).minusDays(1)
                }

                val login = user.login
                val accounts = db.accountDao().getAllByLogin(login)
                // A HashSet gives constant-time lookups when filtering repeats to this user's
                // accounts.
                val accountIds = accounts.mapTo(HashSet()) { it.uuid }
                val changedCashFlows = accounts.flatMap { account ->
                    db.cashFlowDao().getAllCashFlowsByAccountIdAfterDate(account.uuid, modifiedAfter)
                }
                // Изменённые повторы берутся отдельно и только для счетов пользователя.
                val changedRepeats = db.metadataRepeatDao()
                    .getMetadataRepeatAfterDate(modifiedAfter)
                    .filter { mr -> accountIds.contains(mr.accountId) }
                // Счёт отправляется, если изменился сам или его затронули изменённые операции либо повторы.
                val touchedRepeatAccountIds = (
                    changedCashFlows.map { it.accountId } +
                        changedRepeats.map { it.accountId }
                ).toSet()
                // An account whose own lastDate is older is still sent when one of its cash flows
                // or repeats changed, so the server receives the parent of every changed child
                // row.
                val sendAccounts = accounts.filter { account ->
                    account.lastDate > modifiedAfter || touchedRepeatAccountIds.contains(account.uuid)
                }
                val changedCategories = if (user.subscription == SubscriptionType.FREE) emptyList() else db.categoryDao().getChangedForUser(login, modifiedAfter)
                val changedCashbackCategories = db.cashbackCategoryDao().getChanged(login, modifiedAfter)

                val notificationSettings = db.notificationDao().getSettings(login)
                // Reminders changed since the bound are split: active ones are sent in full,
                // deleted ones only by uuid.
                val allReminders = db.notificationDao().getRemindersAfterDate(login, modifiedAfter)
                val activeReminders = allReminders.filter { !it.isDelete }
                val deletedReminderIds = allReminders.filter { it.isDelete }.map { it.uuid }

                val featurePayload = buildFeaturePayload(login)

                val request = SyncRequestDto(
                    login = login,
                    syncDate = modifiedAfter,
                    accounts = sendAccounts,
                    cashFlows = changedCashFlows,
                    metadataRepeats = changedRepeats,
                    categories = changedCategories,
                    notificationSettings = notificationSettings?.let {
                        NotificationSettingsDto(it.enabled, it.defaultsSeeded, it.cashbackEnabled, it.cashbackHour, it.cashbackMinute, it.cashbackDay)
                    },
                    reminders = activeReminders.map { ReminderDto(it.uuid, it.hour, it.minute, it.enabled, it.lastDate) },
                    removedReminderUuids = deletedReminderIds,
                    cashbackCategories = changedCashbackCategories,
                    featurePayload = featurePayload
                )

                val response = backApiService.syncData(request)

                // Подписку из ответа применяем, только если её версия не старше локальной.
                val remoteVersion = response.subscriptionVersion ?: 0
                // A missing remote version counts as 0, so it can only win against a local version
                // of 0; with local version 3, remote 3 is applied and remote 2 is ignored.
                val remoteSubscription = response.subscription
                if (remoteSubscription != null && remoteVersion >= user.subscriptionVersion) {
                    user = user.copy(
                        subscription = remoteSubscription,
                        subscriptionUntil = response.subscriptionUntil,
                        subscriptionVersion = remoteVersion
                    )
                }

                // The whole response is applied in one Room transaction, so an error rolls back
                // every partial change; it receives nowFull, the time taken before changes were
                // gathered.
                db.withTransaction {
                    syncUserData(user, response, nowFull)
                }

                // The feature snapshot is applied after the main transaction, in its own
                // transaction.
                applyFeaturePayload(user.login, response.featurePayload)

                Result.success(Unit)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }

    /**
     * Заменяет локальные данные пользователя снимком с сервера.
     */
    suspend fun replaceLocalFromServer(data: PrimarySyncFromServer): Result<Unit> = withContext(Dispatchers.IO) {
        // The stored user keeps its local hash and salt when a local record exists, gets syncDate
        // set to now, regComplete true and serverAccountCreated false, so the next synchronizeData
        // is incremental rather than a full upload.
        try {
            val existingUser = db.userDao().getUserByLogin(data.user.login)
            // hash и salt берём из локальной записи пользователя, если она есть.
            val user = data.user.copy(
                hash = existingUser?.hash ?: "",
                salt = existingUser?.salt ?: "",
                syncDate = LocalDateTime.now(),
                regComplete = true,
                serverAccountCreated = false
            )
            // Local tables are replaced in a single transaction; the feature snapshot is applied
            // afterwards in its own one.
            db.withTransaction {
                replaceLocalTransaction(user, existingUser, data)
            }
            applyFeaturePayload(user.login, data.featurePayload)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Collects the active rows of every feature table regardless of the modification bound, so the
     * whole feature state is sent on each sync; early repayments need one query per active credit.
     */
    private suspend fun buildFeaturePayload(login: String): String {
        val credits = db.creditDao().getActive(login)
        val warranties = db.warrantyDao().getActive(login)
        val trackedSubs = db.trackedSubscriptionDao().getActive(login)
        val challenges = db.challengeDao().getActive(login)
        val creditEarlyRepayments = credits.flatMap { credit -> db.creditDao().getEarlyRepayments(login, credit.uuid) }
        val creditPaymentOverrides = db.creditDao().getPaymentOverrides(login)
        return GrossBuhApp.gson.toJson(
            FeatureSnapshot(
                warranties = warranties,
                trackedSubscriptions = trackedSubs,
                challengeParticipations = challenges,
                credits = credits,
                creditEarlyRepayments = creditEarlyRepayments,
                creditPaymentOverrides = creditPaymentOverrides
            )
        )
    }

    /** Полная замена фича-таблиц пользователя снэпшотом с сервера. */
    internal suspend fun applyFeaturePayload(login: String, payloadJson: String?) {
        // A null or blank payload, like one that fails to parse, leaves the local feature tables
        // untouched.
        if (payloadJson.isNullOrBlank()) return
        // Неразбираемый payload пропускаем, не прерывая синхронизацию.
        val snapshot = runCatching {
            GrossBuhApp.gson.fromJson(payloadJson, FeatureSnapshot::class.java)
        }.getOrNull() ?: return
        // Everything for the login is deleted and reinserted in one transaction, so a failed
        // insert restores the old rows; early repayments are deleted before credits, and each
        // inserted row gets id 0L, this login and isDelete false.
        db.withTransaction {
            db.warrantyDao().deleteForUser(login)
            db.trackedSubscriptionDao().deleteForUser(login)
            db.challengeDao().deleteForUser(login)
            db.creditDao().deleteEarlyForUser(login)
            db.creditDao().deleteForUser(login)
            db.creditDao().deletePaymentOverridesForUser(login)
            snapshot.warranties.forEach { db.warrantyDao().save(it.copy(id = 0L, userLogin = login, isDelete = false)) }
            snapshot.trackedSubscriptions.forEach { db.trackedSubscriptionDao().save(it.copy(id = 0L, userLogin = login, isDelete = false)) }
            snapshot.challengeParticipations.forEach { db.challengeDao().save(it.copy(id = 0L, userLogin = login, isDelete = false)) }
            snapshot.credits.forEach { db.creditDao().insert(it.copy(id = 0L, userLogin = login, isDelete = false)) }
            snapshot.creditEarlyRepayments.forEach { db.creditDao().insertEarly(it.copy(id = 0L, userLogin = login, isDelete = false)) }
            snapshot.creditPaymentOverrides.forEach { db.creditDao().savePaymentOverride(it.copy(id = 0L, userLogin = login, isDelete = false)) }
        }
    }

    /**
     * Записывает первичные данные, полученные с сервера, в локальную БД.
     */
    suspend fun applyPrimaryData(data: PrimarySyncFromServer) {
        // Moves the local write of the primary data onto the IO dispatcher.
        withContext(Dispatchers.IO) {
            applyPrimaryDataLocal(data)
        }
    }

    /**
     * Первичная синхронизация: сохраняет данные с сервера вместе с hash и salt пользователя.
     */
    suspend fun primarySync(primarySyncFromServer: PrimarySyncFromServer, hash: String, salt: String) {
        // Performs the initial local write on the IO dispatcher, passing the caller's hash and
        // salt through.
        withContext(Dispatchers.IO) {
            primarySyncLocal(primarySyncFromServer, salt, hash)
        }
    }

    /**
     * Перезаписывает настройки оповещений и напоминания значениями с сервера.
     * Без настроек ничего не делает.
     */
    internal suspend fun applyNotifications(
        login: String,
        settings: NotificationSettingsDto?,
        reminders: List<ReminderDto>
    ) {
        // Without settings, the reminders are skipped as well.
        if (settings == null) return
        db.notificationDao().upsertSettings(
            NotificationSettings(
                userLogin = login,
                enabled = settings.enabled,
                defaultsSeeded = settings.defaultsSeeded,
                cashbackEnabled = settings.cashbackEnabled,
                cashbackHour = settings.cashbackHour,
                cashbackMinute = settings.cashbackMinute,
                cashbackDay = settings.cashbackDay
            )
        )
        applyReminders(login, reminders)
    }

    /**
     * Применяет напоминания с сервера: ищет существующее по uuid, иначе по тому же времени;
     * найденное обновляет, иначе вставляет новое.
     */
    internal suspend fun applyReminders(login: String, reminders: List<ReminderDto>) {
        // An existing reminder is matched by uuid, then by the same hour and minute; for example,
        // a server reminder with a new uuid at 9:00 overwrites a local 9:00 reminder in place,
        // taking its uuid. Local reminders missing from the list are left as they are.
        reminders.forEach { dto ->
            val existing = db.notificationDao().getReminderByUuid(login, dto.uuid)
                ?: db.notificationDao().getReminderByTime(login, dto.hour, dto.minute)
            val entity = Reminder(
                id = existing?.id ?: 0L,
                uuid = dto.uuid,
                userLogin = login,
                hour = dto.hour,
                minute = dto.minute,
                enabled = dto.enabled,
                lastDate = dto.lastDate,
                isDelete = false
            )
            // A matched reminder keeps its local id and is updated; otherwise it is inserted with
            // id 0L.
            if (existing == null) db.notificationDao().insertReminder(entity)
            else db.notificationDao().updateReminder(entity)
        }
    }

}
