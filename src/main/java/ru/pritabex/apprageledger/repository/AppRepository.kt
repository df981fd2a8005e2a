/*
 * Keeps per-login restore state in two places: a restorePending flag on the stored user row, and a
 * pending restore JSON string in private preferences keyed by login.
 */
package ru.pritabex.apprageledger.repository

import android.content.Context
import androidx.room.withTransaction
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.GrossBuhApp
import ru.pritabex.apprageledger.constants.CashbackDefaults
import ru.pritabex.apprageledger.constants.CategoryDefaults
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.dto.BackupData
import ru.pritabex.apprageledger.model.dto.BackupReportDto
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.dto.EntitlementDto
import ru.pritabex.apprageledger.model.dto.NotificationSettingsDto
import ru.pritabex.apprageledger.model.dto.ReminderDto
import ru.pritabex.apprageledger.model.dto.SubscriptionChangeRequestDto
import ru.pritabex.apprageledger.model.dto.sync.PrimarySyncFromServer
import ru.pritabex.apprageledger.model.dto.sync.SyncRequestDto
import ru.pritabex.apprageledger.model.dto.sync.SyncResponseDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.CashbackCategory
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.model.entity.ChallengeParticipation
import ru.pritabex.apprageledger.model.entity.Credit
import ru.pritabex.apprageledger.model.entity.CreditEarlyRepayment
import ru.pritabex.apprageledger.model.entity.CreditPaymentOverride
import ru.pritabex.apprageledger.model.entity.LegalConsent
import ru.pritabex.apprageledger.model.entity.MetadataRepeat
import ru.pritabex.apprageledger.model.entity.NotificationSettings
import ru.pritabex.apprageledger.model.entity.NotificationState
import ru.pritabex.apprageledger.model.entity.Profile
import ru.pritabex.apprageledger.model.entity.Reminder
import ru.pritabex.apprageledger.model.entity.Scenario
import ru.pritabex.apprageledger.model.entity.TrackedSubscription
import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.model.entity.Warranty
import ru.pritabex.apprageledger.model.query.DaySumRow
import ru.pritabex.apprageledger.service.PasswordService
import ru.pritabex.apprageledger.service.api.BackApiService
import ru.pritabex.apprageledger.utils.IdentityValidator

class AppRepository(
    private val context: Context,
) {
    internal val db = AppDatabase.getDatabase(context)

    private val backApiService = BackApiService(context)

    // Marks the stored user as waiting for a restore; does nothing if the login is unknown.
    suspend fun setRestorePending(login: String?, pending: Boolean) {
        val u = db.userDao().getUserByLogin(login ?: return) ?: return
        // Only restorePending changes, and the copied row is written back whole.
        db.userDao().updateUser(u.copy(restorePending = pending))
    }

    /**
     * Save, read and clear must use the same "backup_restore" file and "pending_" prefix, so login
     * "ann" always maps to the key "pending_ann".
     */
    fun savePendingRestore(login: String, json: String) {
        context.getSharedPreferences("backup_restore", Context.MODE_PRIVATE)
            .edit().putString("pending_$login", json).apply()
    }

    /**
     * Returns null when nothing is saved for this login.
     */
    fun pendingRestore(login: String): String? =
        context.getSharedPreferences("backup_restore", Context.MODE_PRIVATE)
            .getString("pending_$login", null)

    fun clearPendingRestore(login: String) {
        context.getSharedPreferences("backup_restore", Context.MODE_PRIVATE)
            .edit().remove("pending_$login").apply()
    }

    /*
     * Assembles one user's stored data into a BackupData snapshot and returns it as JSON. All reads go
     * through the database's DAOs inside a single IO-dispatched block, and the result is serialized
     * with the app-wide gson instance.
     */
    // Gathers a user's accounts, credits, categories, reminders and profile from the
    // database and serializes them to JSON on the IO dispatcher.
    suspend fun exportBackup(login: String): String = withContext(Dispatchers.IO) {
        // Accounts are loaded first because cash flows and repeat metadata are fetched per account
        // uuid; with no accounts, both lists come out empty.
        val accounts = db.accountDao().getAllByLogin(login)
        // Reminders are loaded for every user and then filtered in memory by userLogin. The export
        // time is local date-time text with no zone.
        val data = BackupData(
            createdAt = LocalDateTime.now().toString(), login = login,
            accounts = accounts,
            cashFlows = accounts.flatMap { db.cashFlowDao().getAllCashFlowsByAccountId(it.uuid) },
            metadataRepeats = accounts.flatMap { db.metadataRepeatDao().getAllByAccountId(it.uuid) },
            categories = db.categoryDao().getAllForUser(login),
            cashbackCategories = db.cashbackCategoryDao().getActive(login),
            credits = db.creditDao().getActive(login),
            creditEarlyRepayments = db.creditDao().getActive(login).flatMap { db.creditDao().getEarlyRepayments(login, it.uuid) },
            challengeParticipations = db.challengeDao().getActive(login),
            warranties = db.warrantyDao().getActive(login),
            trackedSubscriptions = db.trackedSubscriptionDao().getActive(login),
            reminders = db.notificationDao().getAllReminders().filter { it.userLogin == login },
            notificationSettings = db.notificationDao().getSettings(login),
            profile = db.profileDao().getByLogin(login)
        )
        // The whole snapshot becomes one JSON string.
        GrossBuhApp.gson.toJson(data)
    }

    /**
     * Wraps database work so every call runs on the IO dispatcher, while scenario operations each run
     * inside a single Room transaction and report exceptions as a failed Result instead of throwing.
     */
    // ---- Backup / restore ----

    suspend fun importBackup(login: String, json: String): Result<Int> = withContext(Dispatchers.IO) {
        // The helper takes json first and login second, the reverse of this method's parameters.
        importBackupBody(json, login)
    }

    // ---- Scenario helpers ----

    suspend fun getActiveScenario(login: String): Scenario? = withContext(Dispatchers.IO) {
        db.scenarioDao().getActiveScenario(login)
    }

    suspend fun getScenarioChangedUuids(scenarioId: String, login: String): Set<String> = withContext(Dispatchers.IO) {
        // Converting to a Set drops duplicate UUIDs so callers can test membership directly.
        db.scenarioDao().getChangedCashFlowUuids(scenarioId, login).orEmpty().toSet()
    }

    // ---- Scenario transactions ----

    suspend fun startScenario(login: String): Result<Scenario> = withContext(Dispatchers.IO) {
        try {
            // withTransaction commits only when the block returns normally; a thrown exception
            // rolls back every write made inside it before reaching the catch.
            db.withTransaction {
                startScenarioBody(login)
            }
        } catch (e: Exception) {
            // On success the block's own Result passes through unchanged.
            Result.failure(e)
        }
    }

    suspend fun cancelScenario(scenarioId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Same rollback rule as startScenario: a cancel that fails partway leaves no writes
            // behind.
            db.withTransaction {
                cancelScenarioTransaction(scenarioId)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun commitScenario(scenarioId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Commit likewise applies all of its writes or none.
            db.withTransaction {
                deleteScenarioWithBackups(scenarioId)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /*
     * Connects the local Room database with the backend API for user subscriptions. Local reads and
     * writes go through the user DAO on the IO dispatcher. Backend calls return their entitlements
     * wrapped in Result instead of throwing. A typical flow fetches or changes an entitlement
     * remotely, then passes it to applyEntitlement, which merges it into the stored user, guarded by a
     * subscription version number.
     */
    // ========================== USERS (local) ==========================

    /**
     * Меняет подписку пользователя в локальной базе внутри транзакции.
     * Ошибки (Exception) возвращаются как Result.failure.
     */
    suspend fun updateUserSubscription(login: String, subscription: SubscriptionType): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                // The lookup and the write run in one transaction, so no other write to the user
                // can land between them.
                db.withTransaction {
                    val user = getUserByLogin(login)
                    // An unknown login is not an error: nothing is written and success is still
                    // returned.
                    if (user != null) {
                        updateUser(user.copy(subscription = subscription))
                    }
                }
                Result.success(Unit)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    suspend fun getUserByLogin(login: String): User? = withContext(Dispatchers.IO) {
        db.userDao().getUserByLogin(login)
    }

    // ========================== ENTITLEMENT / SUBSCRIPTION ==========================

    suspend fun getEntitlement(): Result<EntitlementDto> = withContext(Dispatchers.IO) {
        runCatching { backApiService.getEntitlement() }
    }

    /**
     * Смена подписки через backend.
     */
    suspend fun changeSubscription(plan: SubscriptionType, until: LocalDate? = null): Result<EntitlementDto> =
        withContext(Dispatchers.IO) {
            runCatching {
                // The plan is sent as its name string, and any failure of the call becomes
                // Result.failure.
                backApiService.changeSubscription(
                    SubscriptionChangeRequestDto(
                        subscription = plan.name,
                        subscriptionUntil = until,
                    )
                )
            }
        }

    /**
     * Применяет EntitlementDto в локальную базу Room.
     * Более старая версия подписки не перезаписывает локальную.
     */
    suspend fun applyEntitlement(login: String, entitlement: EntitlementDto): User? = withContext(Dispatchers.IO) {
        // Returns null when the login has no local user.
        val u = db.userDao().getUserByLogin(login) ?: return@withContext null
        // A null subscription in the entitlement keeps the stored plan, while the until date,
        // version and creator flag are taken from the entitlement.
        val newSub = entitlement.subscription ?: u.subscription
        // Only strictly older versions are ignored: with a stored version of 5, an entitlement of
        // 4 returns the user unchanged, while 5 or 6 overwrites it.
        if (entitlement.subscriptionVersion < u.subscriptionVersion) return@withContext u
        val updated = u.copy(
            subscription = newSub,
            subscriptionUntil = entitlement.subscriptionUntil,
            subscriptionVersion = entitlement.subscriptionVersion,
            isCreator = entitlement.isCreator
        )
        db.userDao().updateUser(updated)
        updated
    }

    suspend fun getAllUsers(): List<User> = withContext(Dispatchers.IO) { db.userDao().getAllUsers() }

    suspend fun isLoginExists(login: String): Boolean = withContext(Dispatchers.IO) {
        db.userDao().isLoginExists(login)
    }

    /*
     * Exposes the Room database to callers through suspend functions that run each query on the IO
     * dispatcher, so they can be called from any coroutine. Multi-step writes run inside
     * db.withTransaction so that they are applied as one unit. Reading notification settings can also
     * write, because the first read for a login stores its default settings.
     */
    suspend fun isEmailExists(email: String): Boolean =
        withContext(Dispatchers.IO) { db.userDao().isEmailExists(email) }

    /**
     * The transaction keeps the settings check, the insert of the defaults and the reminder
     * seeding together, so they commit or roll back as one.
     */
    suspend fun getNotificationSettings(login: String): NotificationSettings =
        withContext(Dispatchers.IO) { db.withTransaction { ensureNotificationSettings(login) } }

    // Returns the stored settings; otherwise stores defaults and, if the login has no reminders yet,
    // adds reminders at 12:00 and 21:00.
    internal suspend fun ensureNotificationSettings(login: String): NotificationSettings {
        val dao = db.notificationDao()
        return dao.getSettings(login) ?: run {
            val settings = NotificationSettings(login, true, true)
            dao.upsertSettings(settings)
            // Reminders are added only when the login has none, so a login that already has
            // reminders but no settings row gets no duplicate 12:00 and 21:00 entries.
            if (dao.countReminders(login) == 0) {
                dao.insertReminder(Reminder(userLogin = login, hour = 12, minute = 0))
                dao.insertReminder(Reminder(userLogin = login, hour = 21, minute = 0))
            }
            settings
        }
    }

    suspend fun getReminders(login: String) = withContext(Dispatchers.IO) { db.notificationDao().getReminders(login) }
    suspend fun ensureDefaultReminders(login: String): Unit = withContext(Dispatchers.IO) { db.withTransaction { ensureDefaultRemindersBody(login) } }
    suspend fun getAllReminders() = withContext(Dispatchers.IO) { db.notificationDao().getAllReminders() }
    suspend fun getReminder(id: Long) = withContext(Dispatchers.IO) { db.notificationDao().getReminder(id) }
    suspend fun setNotificationsEnabled(login: String, enabled: Boolean): Unit = withContext(Dispatchers.IO) { db.withTransaction { notificationsEnabledBody(login, enabled) } }
    suspend fun setCashbackReminderEnabled(login: String, enabled: Boolean): Unit = withContext(Dispatchers.IO) { db.withTransaction { cashbackEnabledBody(login, enabled) } }
    suspend fun setCashbackReminderTime(login: String, day: Int, hour: Int, minute: Int): Unit = withContext(Dispatchers.IO) { cashbackReminderTimeBody(login, day, hour, minute) }

    /*
     * Runs each data operation on the IO dispatcher, so callers can suspend on it from the main
     * thread. Adding and updating reminders go through task helpers on the repository. Deleting, restoring and enabling reminders wrap their helpers in a Room transaction, so
     * their writes commit or roll back together. Notification state and user rows go straight to their
     * DAOs.
     */
    suspend fun addReminder(
        login: String,
        hour: Int,
        minute: Int
    ): Result<Reminder> = withContext(Dispatchers.IO) {
        addReminderTask(login, hour, minute)
    }

    suspend fun updateReminder(
        id: Long,
        hour: Int,
        minute: Int
    ): Result<Reminder> = withContext(Dispatchers.IO) {
        updateReminderCatching(id, hour, minute)
    }

    suspend fun deleteReminder(id: Long): Boolean = withContext(Dispatchers.IO) {
        // withTransaction hands back the helper's Boolean once the transaction commits.
        db.withTransaction {
            deleteReminderBody(id)
        }
    }

    suspend fun restoreReminder(id: Long): Boolean = withContext(Dispatchers.IO) {
        db.withTransaction {
            restoreReminderTransaction(id)
        }
    }

    suspend fun setReminderEnabled(id: Long, enabled: Boolean): Boolean =
        withContext(Dispatchers.IO) {
            db.withTransaction {
                reminderEnabledBody(id, enabled)
            }
        }

    suspend fun getActiveNotificationLogin(): String? = withContext(Dispatchers.IO) {
        // Null comes back both when no state row exists yet and when that row holds no login.
        db.notificationDao().getState()?.activeLogin
    }

    suspend fun setActiveNotificationLogin(login: String?) {
        withContext(Dispatchers.IO) {
            // The notification state is a single row with id 1
            db.notificationDao().upsertState(NotificationState(1, login))
        }
    }

    suspend fun hasRemindersForUser(login: String, date: LocalDate): Boolean = withContext(Dispatchers.IO) {
        db.cashFlowDao().hasRemindersForUser(login, date)
    }

    suspend fun insertUser(user: User): Long = withContext(Dispatchers.IO) {
        db.userDao().insertUser(user)
    }

    suspend fun updateUser(user: User): Int = withContext(Dispatchers.IO) {
        db.userDao().updateUser(user)
    }

    /**
     * Gives back nothing, so callers cannot tell whether any row matched the login.
     */
    suspend fun deleteUserByLogin(login: String) {
        withContext(Dispatchers.IO) {
            db.userDao().deleteByLogin(login)
        }
    }


    /*
     * Syncs user data between a Room database and a backend API service, running every call on the IO
     * dispatcher. Registration gathers the user's local accounts, cash flows, repeat metadata,
     * categories and notification data, and sends them to the server in one call. Password and email
     * changes call the server first and write the local user row only afterwards, so if the server
     * call throws, the local row is left untouched.
     */
    // ═══════════════════════════════════════════
    //  REGISTER ON SERVER
    // ═══════════════════════════════════════════
    suspend fun registerOnServer(user: User): Int = withContext(Dispatchers.IO) {
        // Cash flows and repeat metadata are fetched for each account uuid and flattened into
        // single lists, so a login with no accounts sends three empty lists.
        val accounts    = db.accountDao().getAllByLogin(user.login)
        val cashFlows   = accounts.flatMap { db.cashFlowDao().getAllCashFlowsByAccountId(it.uuid) }
        val repeatingsRaw = accounts.flatMap { db.metadataRepeatDao().getAllByAccountId(it.uuid) }
        val settings    = db.notificationDao().getSettings(user.login)
        val reminders   = db.notificationDao().getReminders(user.login)
        val categories  = db.categoryDao().getAllForUser(user.login)

        // Null when no settings row exists for this login; the null is passed on to the API
        // unchanged.
        val settingsDto = settings?.let {
            NotificationSettingsDto(
                enabled        = it.enabled,
                defaultsSeeded = it.defaultsSeeded
            )
        }
        val remindersDto = reminders.map {
            ReminderDto(it.uuid, it.hour, it.minute, it.enabled, it.lastDate)
        }

        backApiService.registration(
            user, accounts, cashFlows, repeatingsRaw, categories, settingsDto, remindersDto
        )
        // The Int result of this function is the value this transaction block returns, which is
        // the userDao update result.
        db.withTransaction {
            completeRegistration(user)
        }
    }

    // ═══════════════════════════════════════════
    //  CHANGE PASSWORD (on server, then locally)
    // ═══════════════════════════════════════════
    suspend fun changePasswordRemote(
        login: String,
        oldHash: String,
        newHash: String,
        newSalt: String
    ): Int = withContext(Dispatchers.IO) {
        backApiService.changePassword(oldHash, newHash, newSalt)
        // Save new hash+salt locally only after server succeeds
        val existing = db.userDao().getUserByLogin(login)
            ?: error("Локальный пользователь не найден")
        db.withTransaction {
            updateUserPassword(existing, newHash, newSalt)
        }
    }

    // ═══════════════════════════════════════════
    //  CHANGE EMAIL (on server, then locally)
    // ═══════════════════════════════════════════
    suspend fun changeEmailRemote(login: String, email: String?): Int = withContext(Dispatchers.IO) {
        backApiService.changeEmail(email)
        // Same order as the password change: the server is updated first, then the local row is
        // read, and a missing row throws.
        val existing = db.userDao().getUserByLogin(login)
            ?: error("Локальный пользователь не найден")
        val updated = existing.copy(email = email)
        changeEmailRemote(updated)
    }

    // ═══════════════════════════════════════════
    //  GET
    // ═══════════════════════════════════════════
    suspend fun getAllAccountsByLogin(login: String): List<Account> = withContext(Dispatchers.IO) {
        db.accountDao().getAllByLogin(login)
    }


    /*
     * Wraps the database DAOs in suspend functions that switch to Dispatchers.IO, so callers can read
     * and change cashback categories and active accounts off the main thread. Every category call is
     * scoped by login, and updates, deletes, activation changes and restores pass LocalDateTime.now()
     * to the DAO. getChangedCashbackCategories returns rows changed since a date, and
     * applyCashbackCategories writes a list back through upsertAll. Default seeding is guarded by both
     * the database and a per-login SharedPreferences flag.
     */
    // Repository functions for cashback categories and account lookups, each run
    // on the IO dispatcher against the database.
    suspend fun getActiveAccountsByLogin(login: String): List<Account> = withContext(Dispatchers.IO) {
        db.accountDao().getActiveByLogin(login)
    }

    suspend fun getCashbackCategories(login: String): List<CashbackCategory> =
        withContext(Dispatchers.IO) {
            db.cashbackCategoryDao().getActive(login)
        }

    // Seeds the basic cashback categories once per user, only when the user
    // exists and has no active categories yet.
    suspend fun ensureCashbackDefaults(login: String) = withContext(Dispatchers.IO) {
        // A missing user ends the call with nothing written, so defaults are never seeded for an
        // unknown login.
        val user = db.userDao().getUserByLogin(login) ?: return@withContext
        if (db.cashbackCategoryDao().getActive(login).isNotEmpty()) return@withContext
        val prefs = context.getSharedPreferences("cashback_defaults", Context.MODE_PRIVATE)
        val seededKey = "seeded_$login"
        // The flag blocks reseeding after the user has deleted or deactivated every category,
        // which would otherwise leave the active list empty again and bring the defaults back.
        if (prefs.getBoolean(seededKey, false)) return@withContext
        // All seeded rows share this one timestamp.
        val now = LocalDateTime.now()
        db.cashbackCategoryDao().upsertAll(
            CashbackDefaults.BASIC.map {
                CashbackCategory(
                    userLogin = login,
                    bankKey = "base",
                    bankName = "Все банки",
                    category = it.category,
                    percent = it.percent,
                    lastDate = now
                )
            }
        )
        // The flag is set only after upsertAll returns, so a failed insert leaves it unset and a
        // later call tries again.
        prefs.edit().putBoolean(seededKey, true).apply()
    }

    suspend fun deleteCashbackCategory(id: Long, login: String): Unit = withContext(Dispatchers.IO) {
        db.cashbackCategoryDao().markDeleted(id, login, LocalDateTime.now())
    }

    suspend fun setCashbackCategoryActive(id: Long, login: String, active: Boolean): Unit =
        withContext(Dispatchers.IO) {
            db.cashbackCategoryDao().setActive(id, login, active, LocalDateTime.now())
        }

    suspend fun restoreCashbackCategory(id: Long, login: String): Unit = withContext(Dispatchers.IO) {
        db.cashbackCategoryDao().restore(id, login, LocalDateTime.now())
    }

    suspend fun getChangedCashbackCategories(
        login: String,
        fromDate: LocalDateTime
    ): List<CashbackCategory> = withContext(Dispatchers.IO) {
        db.cashbackCategoryDao().getChanged(login, fromDate)
    }

    suspend fun applyCashbackCategories(items: List<CashbackCategory>): Unit =
        withContext(Dispatchers.IO) { db.cashbackCategoryDao().upsertAll(items) }

    /**
     * The seeded flag in SharedPreferences is left untouched here, so after this call
     * ensureCashbackDefaults does not reseed for that login.
     */
    suspend fun deleteCashbackForUser(login: String): Unit = withContext(Dispatchers.IO) {
        db.cashbackCategoryDao().deleteForUser(login)
    }

    /*
     * Gives callers suspend-only access to credits, their early repayments and payment overrides, with
     * every DAO call moved off the caller's thread. Saving a credit or an early repayment first reads
     * the stored row, then writes, then hands both the old and new versions to a sync step. Payment
     * overrides are read for the whole login and narrowed to one credit in memory.
     */
    // Suspending operations that read, save, move, and delete credits, early repayments and
    // payment overrides, each run on the IO dispatcher through the database's credit DAO.
    suspend fun getCredits(login: String)         = withContext(Dispatchers.IO) { db.creditDao().getActive(login) }
    suspend fun getCredit(uuid: String, login: String) = withContext(Dispatchers.IO) { db.creditDao().getByUuid(uuid, login) }
    suspend fun deleteCredit(id: Long, login: String) = withContext(Dispatchers.IO) {
        db.creditDao().markDeleted(id, login)
        // Returning Unit keeps the DAO call's result out of this function's return type.
        Unit
    }
    suspend fun restoreCredit(id: Long, login: String) = withContext(Dispatchers.IO) {
        db.creditDao().restore(id, login)
    }
    suspend fun moveCredit(id: Long, login: String, sortOrder: Int) = withContext(Dispatchers.IO) {
        db.creditDao().setSortOrder(id, login, sortOrder)
    }

    suspend fun getEarlyRepayments(login: String, creditUuid: String) =
        withContext(Dispatchers.IO) { db.creditDao().getEarlyRepayments(login, creditUuid) }
    suspend fun deleteEarlyRepayment(id: Long, login: String) = withContext(Dispatchers.IO) {
        db.creditDao().markEarlyDeleted(id, login)
    }
    suspend fun getPaymentOverrides(login: String, creditUuid: String) = withContext(Dispatchers.IO) {
        // All of the login's overrides are loaded and then filtered by credit uuid, so the cost
        // grows with the user's total override count.
        db.creditDao().getPaymentOverrides(login).filter { it.creditUuid == creditUuid }
    }
    suspend fun savePaymentOverride(item: CreditPaymentOverride) = withContext(Dispatchers.IO) {
        db.creditDao().savePaymentOverride(item)
    }
    suspend fun deletePaymentOverride(id: Long, login: String) = withContext(Dispatchers.IO) {
        db.creditDao().deletePaymentOverride(id)
    }


    /*
     * Runs repository calls on Dispatchers.IO so database work stays off the caller's thread. Each
     * account change runs inside one Room transaction, and the account methods return failures as a
     * Result instead of throwing. Names are validated before the transaction opens, so a rejected name
     * fails without touching the database.
     */
    /**
     * Unlike the account methods, any exception from restoreEarly reaches the caller rather than
     * becoming a failed Result.
     */
    suspend fun restoreEarlyRepayment(id: Long, login: String) {
        withContext(Dispatchers.IO) { db.creditDao().restoreEarly(id, login) }
    }

    suspend fun createAccount(
        login: String,
        name: String,
        ignoreLimit: Boolean = false,
        challengeKey: String? = null
    ): Result<Account> = withContext(Dispatchers.IO) {
        try {
            val resolvedName = validateAccountName(name)
            // Creation runs in one transaction, so its reads and writes commit or roll back
            // together.
            db.withTransaction {
                createAccountBody(login, ignoreLimit, challengeKey, resolvedName)
            }
        } catch (e: Exception) {
            // Any exception, including a name rejected by validateAccountName, becomes a failed
            // Result.
            Result.failure(e)
        }
    }

    suspend fun moveAccount(uuid: String, delta: Int): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            db.withTransaction { moveAccountBlock(uuid, delta) }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun renameAccount(uuid: String, name: String): Result<Account> = withContext(Dispatchers.IO) {
        try {
            val resolvedName = validateAccountName(name)
            db.withTransaction { applyAccountRename(uuid, resolvedName) }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteAccountByUuid(uuid: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            db.withTransaction { deleteAccountByUuidBody(uuid) }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }


    /*
     * Wraps Room database access for accounts, cash flows and repeat metadata, and runs each call on
     * Dispatchers.IO so callers can use it from any coroutine. A transfer is stored as pairs of rows.
     * The outgoing row puts the positive amount on the source account, and the incoming row puts the
     * negated amount on the destination. Each row points at the other's flow id through transferId.
     * Saving or updating a transfer deletes the old rows and inserts the regenerated ones inside one
     * transaction, and any exception comes back as a failed Result instead of being thrown.
     */
    // Аккаунты
    private fun validateAccountName(name: String): String {
        // Trimming happens before both checks, so a name of only spaces counts as empty and the
        // 30-character limit applies to the trimmed text, which is also what gets returned.
        val s = name.trim()
        if (s.isEmpty()) throw IllegalArgumentException("Введите название счёта")
        if (s.length > 30) throw IllegalArgumentException("Не более 30 символов")
        return s
    }

    suspend fun getAllAccountsByLoginAfterDate(login: String, lastDate: LocalDateTime): List<Account> =
        withContext(Dispatchers.IO) {
            db.accountDao().getAllByLoginAfterDate(login, lastDate)
        }

    suspend fun insertAccount(account: Account): Unit =
        withContext(Dispatchers.IO) {
            db.accountDao().insert(account)
        }

    suspend fun insertAllAccounts(accounts: List<Account>): Unit =
        withContext(Dispatchers.IO) {
            db.accountDao().insertAll(accounts)
        }

    // Переводы
    suspend fun getTransferPair(transferId: String): List<CashFlow> =
        withContext(Dispatchers.IO) {
            db.cashFlowDao().getByTransferId(transferId)
        }

    suspend fun getTransferSeries(seriesId: String): MetadataRepeat? =
        withContext(Dispatchers.IO) {
            db.metadataRepeatDao().getMetadataRepeatById(seriesId)
        }

    /**
     * A label "Cash" yields the prefix followed by "cash". A first character that is not
     * uppercase, such as a digit, is kept as is, and a blank label returns the prefix alone.
     */
    internal fun transferAutoDescription(prefix: String, accountLabel: String): String {
        val tail = accountLabel.trim().let { s ->
            if (s.isEmpty()) s else s.replaceFirstChar {
                if (it.isUpperCase()) it.lowercase() else it.toString()
            }
        }
        return prefix + tail
    }

    /**
     * The step multiplies the period, so step 3 with the weekly name adds three weeks. Any other
     * value, including null, returns the date unchanged.
     */
    internal fun addTransferPeriod(
        date: LocalDate,
        period: String?,
        step: Int
    ): LocalDate = when (period) {
        "Ежедневно" -> date.plusDays(step.toLong())
        "Еженедельно" -> date.plusWeeks(step.toLong())
        "Ежемесячно" -> date.plusMonths(step.toLong())
        "Ежегодно" -> date.plusYears(step.toLong())
        else -> date
    }

    /** Rewrites a transfer series from [date] on; TransferSeriesTransaction holds the body. */
    suspend fun updateTransferSeries(
        seriesId: String, fromAccountId: String, toAccountId: String, date: LocalDate, amount: Int,
        description: String?, period: String, count: Int, isLimit: Boolean = true
    ): Result<Unit> = withContext(Dispatchers.IO) {
        TransferSeriesTransaction(this@AppRepository, seriesId, description, fromAccountId, toAccountId, period, isLimit, count, date, amount)()
    }

    /*
     * Each transfer or series change is handed to a helper, and thrown exceptions become a failed
     * Result. The update path returns its helper's own Result. The delete and restore paths run their helper inside Room's withTransaction, so
     * its writes commit or roll back together, and the helper's own Result goes back to the caller.
     */
    // Suspending operations that update, delete and restore transfers and transfer series.
    // Each operation runs on the IO dispatcher and reports failures as Result.failure.
    suspend fun updateTransferSeriesFromDate(
        seriesId: String,
        date: LocalDate,
        fromAccountId: String,
        toAccountId: String,
        amount: Int,
        description: String?
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // The caller's description is passed on, and date becomes the start of the
        // range that changes.
        run {
            updateTransferSeriesFromDateTx(
                seriesId = seriesId,
                date = date,
                fromAccountId = fromAccountId,
                toAccountId = toAccountId,
                amount = amount,
                description = description
            )
        }
    }

    suspend fun deleteTransferSeriesFromDate(
        seriesId: String,
        date: LocalDate
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // The try block's value is whatever the helper returns. A failure it reports itself
            // reaches the caller unchanged, and only thrown exceptions are caught here.
            db.withTransaction {
                deleteTransferSeriesFromDateBody(seriesId, date)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun deleteTransferSeries(seriesId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            db.withTransaction {
                deleteTransferSeriesBody(seriesId)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun restoreDeletedTransfer(transferId: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                // A restore that throws partway is rolled back like the deletes.
                db.withTransaction {
                    restoreDeletedTransferTx(transferId)
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }

    suspend fun deleteTransfer(transferId: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            db.withTransaction {
                deleteTransferBody(transferId)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /*
     * Sends every call through the one getDatabase database, so the reads, the insert and the move
     * all share one connection pool. Read methods pass their filters unchanged
     * to the DAO and return its mutable list. The move groups its steps into one transaction and turns
     * exceptions into a failed Result instead of throwing.
     */
    /**
     * Suspend functions that read and change cash flow records through the
     * database's cash flow DAO, running each call on the IO dispatcher.
     */
    /**
     * Differs from the next method only in which DAO query it calls; switching to the IO
     * dispatcher keeps the blocking query off the caller's thread.
     */
    suspend fun getAllCashFlowsByAccountId(accountId: String): List<CashFlow> = withContext(Dispatchers.IO) {
        db.cashFlowDao().getAllCashFlowsByAccountId(accountId)
    }

    suspend fun getAllCashFlowsByAccountIdAndIsDeleteFalse(accountId: String): List<CashFlow> = withContext(Dispatchers.IO) {
        db.cashFlowDao().getAllCashFlowsByAccountIdAndIsDeleteFalse(accountId)
    }

    suspend fun getAllCashFlowsByAccountIdAfterDate(accountId: String, lastDate: LocalDateTime): List<CashFlow> = withContext(Dispatchers.IO) {
        db.cashFlowDao().getAllCashFlowsByAccountIdAfterDate(accountId, lastDate)
    }

    suspend fun getAllCashFlowsByAccountIdAndDateRange(accountId: String, fromDate: LocalDate, toDate: LocalDate): List<CashFlow> = withContext(Dispatchers.IO) {
        db.cashFlowDao().getAllCashFlowsByAccountIdAndDateRange(accountId, fromDate, toDate)
    }

    suspend fun getAllCashFlowsByGroupId(uuidGroup: String): List<CashFlow> = withContext(Dispatchers.IO) {
        db.cashFlowDao().getAllCashFlowsByGroupId(uuidGroup)
    }

    suspend fun getAllCashFlowsByGroupIdAndDateAndAfterDate(uuidGroup: String, date: LocalDate): List<CashFlow> = withContext(
        Dispatchers.IO) {
        db.cashFlowDao().getAllCashFlowsByGroupIdAndDateAndAfterDate(uuidGroup, date)
    }


    /**
     * Перемещает cash flow на указанную дату внутри транзакции;
     * исключение возвращается как `Result.failure`.
     */
    suspend fun moveCashFlowToDate(uuid: String, date: LocalDate): Result<Unit> = withContext(Dispatchers.IO) {
        // Room rolls the transaction back when its block throws, so a partial move is never
        // committed; the exception then reaches this catch.
        try {
            db.withTransaction {
                // Its Result is returned unchanged once the transaction commits.
                moveCashFlowToDateBlock(uuid, date)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Unlike the move, any exception from the insert propagates to the caller.
     */
    suspend fun insertCashFlow(cashFlow: CashFlow): Unit = withContext(Dispatchers.IO) {
        db.cashFlowDao().insert(cashFlow)
    }


    /*
     * Exposes the app's Room database operations for cash flows as suspend functions, running each DAO
     * call on the IO dispatcher so callers may use them from any coroutine context. Delete-status
     * updates, the completion flag and single-batch inserts go straight to the cash-flow DAO.
     * Multi-row inserts and saving a repeat series with its cash flows run inside one Room
     * transaction, so a failure rolls back everything written in it. The class keeps no state besides
     * the database.
     */
    /** Room database used for persistence. */
    /**
     * Makes one DAO call with no surrounding transaction, unlike insertCashFlows.
     */
    suspend fun insertAllCashFlows(cashFlows: List<CashFlow>) {
        withContext(Dispatchers.IO) {
            db.cashFlowDao().insertAll(cashFlows)
        }
    }

    suspend fun insertCashFlows(cashFlows: List<CashFlow>) {
        withContext(Dispatchers.IO) {
            // withTransaction commits only if the block completes, and an exception rolls back
            // every row the block wrote.
            db.withTransaction {
                insertCashFlowsInTransaction(cashFlows)
            }
        }
    }

    suspend fun saveRepeatSeries(metadataRepeat: MetadataRepeat, cashFlows: List<CashFlow>) {
        withContext(Dispatchers.IO) {
            // The repeat metadata and its cash flows share one transaction, so neither is kept if
            // the block throws.
            db.withTransaction {
                saveRepeatSeriesInTransaction(metadataRepeat, cashFlows)
            }
        }
    }

    suspend fun updateDeleteStatus(uuid: String, isDelete: Boolean, lastDate: LocalDateTime) {
        withContext(Dispatchers.IO) {
            db.cashFlowDao().updateDeleteStatus(uuid, isDelete, lastDate)
        }
    }

    suspend fun updateDeleteStatusByIds(uuids: List<String>, lastDate: LocalDateTime) {
        withContext(Dispatchers.IO) {
            db.cashFlowDao().updateDeleteStatusByIds(uuids, lastDate)
        }
    }

    suspend fun updateDeleteStatusByGroup(groupUuid: String, lastDate: LocalDateTime) {
        withContext(Dispatchers.IO) {
            db.cashFlowDao().updateDeleteStatusByGroup(groupUuid, lastDate)
        }
    }

    suspend fun updateDeleteStatusByGroupAndDateAndAfterDate(
        groupUuid: String,
        lastDate: LocalDateTime,
        date: LocalDate
    ) {
        withContext(Dispatchers.IO) {
            db.cashFlowDao().updateDeleteStatusByGroupAndDateAndAfterDate(groupUuid, lastDate, date)
        }
    }

    suspend fun getFirstCashFlowByGroupId(uuidGroup: String): CashFlow {
        return withContext(Dispatchers.IO) {
            db.cashFlowDao().getFirstCashFlowsByGroupId(uuidGroup)
        }
    }

    suspend fun setCompleted(uuid: String, completed: Boolean, lastDate: LocalDateTime) {
        withContext(Dispatchers.IO) {
            // The DAO receives the flag and its negation, so completed = true passes true and
            // false.
            db.cashFlowDao().setCompleted(uuid, completed, !completed, lastDate)
        }
    }


    /*
     * Gives callers suspending access to the cash-flow and challenge data in AppDatabase. Each method
     * moves onto Dispatchers.IO with withContext, passes its arguments unchanged to cashFlowDao or
     * challengeDao, and returns the DAO result to the caller. Methods share only the db reference, so
     * they can be called in any order.
     */
    // Suspending data-access methods that run their database calls on the IO dispatcher,
    // covering transfers, reminders, unit sums, balances, daily sums and challenge participations.
    suspend fun setTransferCompleted(transferId: String, completed: Boolean, lastDate: LocalDateTime): Unit = withContext(Dispatchers.IO) {
        // The DAO receives completed and its negation as two separate flags, so completed = true
        // sends (true, false) and completed = false sends (false, true).
        db.cashFlowDao().setCompletedByTransferId(transferId, completed, !completed, lastDate)
    }

    suspend fun setTransferDescription(transferId: String, description: String, lastDate: LocalDateTime): Unit = withContext(Dispatchers.IO) {
        // lastDate is passed along with the new description.
        db.cashFlowDao().setTransferDescription(transferId, description, lastDate)
    }

    suspend fun hasRemindersForDate(date: LocalDate): Boolean = withContext(Dispatchers.IO) {
        db.cashFlowDao().hasRemindersForDate(date)
    }

    suspend fun getSumUnitsByAccountIdAndCategoryAndDateRange(accountId: String, category: String, fromDate: LocalDate, toDate: LocalDate): Int = withContext(Dispatchers.IO) {
        // The DAO's COALESCE gives 0, not null, when no row matches.
        db.cashFlowDao().getSumUnitsByAccountIdAndCategoryAndDateRange(accountId, category, fromDate, toDate)
    }

    suspend fun getSumUnitsByAccountIdAndCategoryAndDateNow(accountId: String, category: String, toDate: LocalDate): Int = withContext(Dispatchers.IO) {
        // Unlike the range variant, only an upper date is passed here.
        db.cashFlowDao().getSumUnitsByAccountIdAndCategoryAndDateNow(accountId, category, toDate)
    }

    suspend fun getAllUnitsByAccountIdAndIsDeleteFalseAndDateOrBeforeDate(accountId: String, date: LocalDate): List<Int> = withContext(Dispatchers.IO) {
        db.cashFlowDao().getAllUnitsByAccountIdAndIsDeleteFalseAndDateOrBeforeDate(accountId, date)
    }

    /** Balance of the account up to [date]. */
    suspend fun getBalanceUntil(accountId: String, date: LocalDate): Int = withContext(Dispatchers.IO) {
        db.cashFlowDao().getBalanceUntil(accountId, date)
    }

    /** Per-day sums for an account between [fromDate] and [toDate]. */
    suspend fun getDailySums(accountId: String, fromDate: LocalDate, toDate: LocalDate): List<DaySumRow> = withContext(Dispatchers.IO) {
        db.cashFlowDao().getDailySums(accountId, fromDate, toDate)
    }

    /**
     * The login is the only filter passed to challengeDao.
     */
    suspend fun getChallengeParticipations(login: String): List<ChallengeParticipation> =
        withContext(Dispatchers.IO) { db.challengeDao().getActive(login) }


    /*
     * Wraps challenge-participation, cash-flow and tracked-subscription DAO calls from the database in
     * suspend functions that run on the IO dispatcher. Joining a challenge reuses any earlier record
     * for the same login and key rather than adding another. Days with a challenge top-up are derived
     * from daily cash-flow sums. Saving a subscription always stamps its update time.
     */
    suspend fun getChallengeParticipation(login: String, key: String): ChallengeParticipation? =
        withContext(Dispatchers.IO) { db.challengeDao().getByKey(login, key) }

    // ── Челленджи ─────────────────────────────────────────────────────────────
    suspend fun saveChallengeParticipation(p: ChallengeParticipation): Long =
        withContext(Dispatchers.IO) {
            val dao = db.challengeDao()
            // Повторное участие переиспользует прежнюю запись (включая удалённую) и сбрасывает её состояние
            val existing = dao.getAnyByKey(p.userLogin, p.challengeKey)
            // copy keeps every field of the found record except those listed, so a rejoin saves
            // the old record with a zero streak, no last check and isDeleted false. The new
            // participation p is saved only when no record exists for that login and key.
            dao.save(
                if (existing != null) existing.copy(
                    accountUuid = p.accountUuid,
                    joinedAt = p.joinedAt,
                    streakDays = 0,
                    lastTopUpDate = null,
                    isDelete = false
                ) else p
            )
        }

    suspend fun deleteChallengeParticipation(id: Long, login: String) {
        withContext(Dispatchers.IO) {
            // Only marks the record deleted, so a later saveChallengeParticipation with the same
            // login and key finds it again and revives it.
            db.challengeDao().markDeleted(id, login)
        }
    }

    /** Создаёт счёт челленджа без учёта лимита счетов и возвращает результат создания. */
    suspend fun createChallengeAccount(
        login: String,
        name: String,
        key: String
    ): Result<Account> =
        createAccount(login, name, ignoreLimit = true, challengeKey = key)

    /**
     * Возвращает множество дат с момента вступления по сегодня, в которые
     * сумма по чалл-счёту была положительной.
     */
    suspend fun challengeTopUpDays(participation: ChallengeParticipation): Set<LocalDate> =
        withContext(Dispatchers.IO) {
            val today = LocalDate.now()
            // Time of day is dropped, so the join day itself counts however late it was joined.
            val from = participation.joinedAt.toLocalDate()
            // A day whose sum is zero or negative, for example -50 units, is dropped. Only dates
            // with a positive sum end up in the set.
            db.cashFlowDao().getDailySums(participation.accountUuid, from, today)
                .filter { it.units > 0 }
                .map { it.date }
                .toSet()
        }

    suspend fun refreshChallenge(p: ChallengeParticipation): ChallengeParticipation =
        withContext(Dispatchers.IO) { refreshChallengeBlock(p) }

    // ── Trackable subscriptions ───────────────────────────────────────────────
    suspend fun getTrackedSubscriptions(login: String): List<TrackedSubscription> =
        withContext(Dispatchers.IO) { db.trackedSubscriptionDao().getActive(login) }

    suspend fun getTrackedSubscription(id: Long, login: String): TrackedSubscription? =
        withContext(Dispatchers.IO) { db.trackedSubscriptionDao().getById(id, login) }

    suspend fun saveTrackedSubscription(sub: TrackedSubscription): Long =
        withContext(Dispatchers.IO) {
            val dao = db.trackedSubscriptionDao()
            // Any updatedAt the caller set is replaced by the current time.
            dao.save(sub.copy(updatedAt = LocalDateTime.now()))
        }


    /*
     * Wraps the database's tracked-subscription, warranty and category DAOs in suspend functions that
     * each switch to Dispatchers.IO, so callers on the main thread never block on database work. Every
     * call is scoped by a user login, and every write first stamps the current local time before
     * handing it to the DAO.
     */
    //region Tracked subscriptions

    suspend fun deleteTrackedSubscription(id: Long, login: String): Unit =
        withContext(Dispatchers.IO) {
            val time = LocalDateTime.now()
            // This pairs with restoreTrackedSubscription, which passes the same id and login with
            // a fresh timestamp to the DAO's restore.
            db.trackedSubscriptionDao().markDeleted(id, login, time)
        }

    suspend fun restoreTrackedSubscription(id: Long, login: String): Unit =
        withContext(Dispatchers.IO) {
            val time = LocalDateTime.now()
            db.trackedSubscriptionDao().restore(id, login, time)
        }

    //endregion

    //region Warranties

    suspend fun getWarranties(login: String): List<Warranty> =
        withContext(Dispatchers.IO) { db.warrantyDao().getActive(login) }

    suspend fun getWarranty(id: Long, login: String): Warranty? =
        withContext(Dispatchers.IO) { db.warrantyDao().getById(id, login) }

    suspend fun saveWarranty(warranty: Warranty): Long =
        withContext(Dispatchers.IO) {
            // The time on the incoming warranty is always replaced with now through copy, so
            // callers cannot choose it. The returned Long is whatever the DAO's save yields.
            db.warrantyDao().save(warranty.copy(updatedAt = LocalDateTime.now()))
        }

    suspend fun deleteWarranty(id: Long, login: String): Unit =
        withContext(Dispatchers.IO) {
            val time = LocalDateTime.now()
            db.warrantyDao().markDeleted(id, login, time)
        }

    suspend fun restoreWarranty(id: Long, login: String): Unit =
        withContext(Dispatchers.IO) {
            val time = LocalDateTime.now()
            db.warrantyDao().restore(id, login, time)
        }

    //endregion

    //region Categories

    suspend fun getAllCategoriesSortedOrder(login: String): List<Category> =
        withContext(Dispatchers.IO) {
            // Both category getters pass the login and the DAO result through
            // limitVisibleCategories. The only difference between them is which DAO query supplies
            // the list.
            val list = db.categoryDao().getActiveForUser(login)
            limitVisibleCategories(login, list)
        }

    suspend fun getAllCategoriesSortedName(login: String): List<Category> =
        withContext(Dispatchers.IO) {
            val list = db.categoryDao().getActiveForUserByName(login)
            limitVisibleCategories(login, list)
        }

    //endregion


    /*
     * Serves category data from the Room database, with each call moved onto the IO dispatcher by
     * withContext so that callers may suspend from any thread. Most methods pass a single DAO call
     * through. Category creation runs inside a Room transaction, so its steps commit or roll back
     * together.
     */
    // ─── Категории ────────────────────────────────────────────────

    // Trims the list to the total category limit of the user's subscription, if any.
    private suspend fun limitVisibleCategories(login: String, categories: List<Category>): List<Category> {
        // A missing user, subscription or limit each returns the input list unchanged.
        val user = db.userDao().getUserByLogin(login) ?: return categories
        val subscription = user.subscription ?: return categories
        val limit = subscription.totalCategoryLimit ?: return categories
        // take keeps the first entries in input order, for example limit 3 on 5 categories keeps
        // the first 3. A limit of 0 gives an empty list.
        return categories.take(limit)
    }

    suspend fun getCategoriesCount(login: String): Int = withContext(Dispatchers.IO) {
        db.categoryDao().countForUser(login)
    }

    suspend fun getAllCategoriesForSync(login: String, from: LocalDateTime): List<Category> =
        withContext(Dispatchers.IO) {
            db.categoryDao().getChangedForUser(login, from)
        }

    suspend fun getCategory(uuid: String): Category? = withContext(Dispatchers.IO) {
        db.categoryDao().getByUuid(uuid)
    }

    suspend fun getCategoryByName(login: String, name: String): Category? =
        withContext(Dispatchers.IO) {
            db.categoryDao().getActiveByName(login, name)
        }

    suspend fun insertAllCategories(categories: List<Category>) {
        withContext(Dispatchers.IO) {
            db.categoryDao().insertAll(categories)
        }
    }

    // An exception thrown by the transaction is returned as a failed Result.
    suspend fun createCategory(
        login: String,
        name: String,
        iconPath: String,
        isDefaultIncome: Boolean = false,
        isDefaultExpense: Boolean = false
    ): Result<Category> = withContext(Dispatchers.IO) {
        try {
            // withTransaction rolls back if the block throws, so nothing partial is written before
            // the catch below runs.
            db.withTransaction {
                // The helper's value becomes the method's result, so it must itself be a
                // Result<Category>.
                createCategoryBody(
                    login = login,
                    name = name,
                    iconPath = iconPath,
                    isDefaultIncome = isDefaultIncome,
                    isDefaultExpense = isDefaultExpense
                )
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }


    /*
     * Edits, deletes and reorders categories in the Room database. Each public call runs on the IO
     * dispatcher inside one transaction, so a failure rolls back every write it made. Exceptions come
     * back as a failed Result rather than being thrown. clearOtherDefaults strips default flags from a
     * user's other categories when one category takes them over.
     */
    suspend fun updateCategory(uuid: String, name: String, iconPath: String?, isDefaultIncome: Boolean, isDefaultExpense: Boolean): Result<Category> = withContext(Dispatchers.IO) {
        try {
            // The transaction's own Result becomes the method's return value.
            db.withTransaction { updateCategoryInTransaction(uuid, name, isDefaultIncome, isDefaultExpense, iconPath.orEmpty()) }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Clears the default income/expense flags on the user's other categories when the given one takes them over.
    internal suspend fun clearOtherDefaults(userUuid: String, uuid: String, keepIncome: Boolean, keepExpense: Boolean) {
        // One timestamp is shared by every row changed in this pass.
        val now = LocalDateTime.now()
        // Matching by uuid skips the category itself. For example, with keepIncome true and
        // keepExpense false, a sibling that was the default income loses only that flag.
        db.categoryDao().getAllForUser(userUuid).filter { it.uuid != uuid }.forEach { cat ->
            val newIsDefaultIncome = if (keepIncome) false else cat.isDefaultIncome
            val newIsDefaultExpense = if (keepExpense) false else cat.isDefaultExpense
            val updated = cat.copy(isDefaultIncome = newIsDefaultIncome, isDefaultExpense = newIsDefaultExpense, lastDate = now)
            if (updated != cat) {
                db.categoryDao().update(updated)
            }
        }
    }

    suspend fun deleteCategory(uuid: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // A throw from the delete rolls back the whole transaction and is caught below.
            db.withTransaction { deleteCategoryBody(uuid) }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun moveCategory(uuid: String, delta: Int): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            db.withTransaction { moveCategoryBlock(uuid, delta) }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }


    /*
     * Reorders categories and accounts, and enforces subscription rules on category and recurring-item
     * actions. Each reorder runs on the IO dispatcher inside one Room transaction. It writes each
     * uuid's position in the list as that row's sort order. Any exception becomes a failed Result. The
     * require helpers look up the user by login and call error() when the user is missing or a
     * subscription check fails, which throws IllegalStateException.
     */
    /**
     * Categories are fetched one at a time by uuid, and unknown uuids are skipped. For example,
     * ["b","x","a"] with no "x" sets b=0 and a=2.
     */
    suspend fun reorderCategories(login: String, orderedUuids: List<String>): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // If any update throws, the transaction rolls back, so no partial ordering is saved,
            // and the catch returns Result.failure.
            db.withTransaction {
                // The position in the list becomes the new order index
                reorderCategories(orderedUuids)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun reorderAccounts(login: String, orderedUuids: List<String>): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            db.withTransaction {
                // Uuids of other logins are skipped and keep their old index.
                applyAccountOrder(orderedUuids, login)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    internal suspend fun requireCategoryCrud(login: String) {
        val user = db.userDao().getUserByLogin(login) ?: error("Пользователь не найден")
        if (!user.subscription.canCrudCategories) {
            error("Доступно с подпиской")
        }
    }

    internal suspend fun requireCategoryUpdate(category: Category) {
        val user = db.userDao().getUserByLogin(category.userLogin) ?: error("Пользователь не найден")
        if (!user.subscription.canEditCategory(category.isBasic)) {
            if (category.isBasic) user.subscription.nextForBasicCategoryUpdate() else user.subscription.nextForCategoryManagement()
            error("Доступно с подпиской")
        }
    }

    internal suspend fun requireCategoryLimit(login: String) {
        val user = db.userDao().getUserByLogin(login) ?: error("Пользователь не найден")
        // No limit set means unlimited custom categories
        val limit = user.subscription.customCategoryLimit ?: return
        // Basic categories are not counted. With a limit of 3 and 3 custom categories, the check
        // fails.
        val count = db.categoryDao().getActiveForUser(login).count { !it.isBasic }
        if (count >= limit) {
            error("Доступно с подпиской")
        }
    }

    internal suspend fun requireRecurringLimit(login: String) {
        val user = db.userDao().getUserByLogin(login) ?: error("Пользователь не найден")
        // No limit set means unlimited recurring items
        val limit = user.subscription.recurringLimit ?: return
        // The check uses count >= limit, so a limit of 0 rejects every new recurring item.
        val count = db.metadataRepeatDao().countActiveForUser(login)
        if (count >= limit) {
            error("Доступно с подпиской")
        }
    }

    /*
     * Wraps the AppDatabase DAOs in suspend functions that run metadata-repeat and profile reads and
     * writes on Dispatchers.IO, so callers on other dispatchers are not blocked. It also reads a
     * user's subscription flag for notification management, either as a throwing precondition or as a
     * plain boolean. The only state is the shared db.
     */
    /**
     * Returns normally only when the user exists and the subscription allows it. Otherwise it
     * throws IllegalStateException. Unlike the other methods, it calls the DAO on the caller's
     * dispatcher.
     */
    internal suspend fun requireNotificationManagement(login: String) {

        val user = db.userDao().getUserByLogin(login)

        checkNotNull(user) {
            "Пользователь не найден"
        }

        check(user.subscription.canManageNotifications) {
            "Доступно с подпиской"
        }

    }

    suspend fun canManageNotifications(
        login: String,
    ): Boolean {
        val user = db.userDao().getUserByLogin(login)

        // A missing user or a null subscription gives false, so an unknown login is treated like
        // one without the subscription.
        return user?.subscription?.canManageNotifications ?: false
    }

    private companion object {
        const val MAX_CATEGORY_NAME_LENGTH = 30
    }

    /**
     * Length is checked after trimming. "  Food  " returns "Food". A blank name, or a trimmed name
     * over 30 characters, throws IllegalArgumentException.
     */
    internal fun validateCategoryName(name: String): String {
        val normalizedName = name.trim()
        require(normalizedName.isNotEmpty()) { "Введите название категории" }
        require(normalizedName.length <= MAX_CATEGORY_NAME_LENGTH) { "Название не более $MAX_CATEGORY_NAME_LENGTH символов" }
        return normalizedName
    }


    suspend fun getMetadataRepeatAfterDate(lastDate: LocalDateTime): List<MetadataRepeat> =
        withContext(Dispatchers.IO) {
            db.metadataRepeatDao().getMetadataRepeatAfterDate(lastDate)
        }

    suspend fun getMetadataRepeatById(id: String): MetadataRepeat? =
        withContext(Dispatchers.IO) {
            db.metadataRepeatDao().getMetadataRepeatById(id)
        }

    suspend fun insertMetadataRepeat(metadataRepeat: MetadataRepeat) {
        withContext(Dispatchers.IO) {
            db.metadataRepeatDao().insert(metadataRepeat)
        }
    }

    suspend fun insertAllMetadataRepeats(metadataRepeats: List<MetadataRepeat>) {
        withContext(Dispatchers.IO) {
            db.metadataRepeatDao().insertAll(metadataRepeats)
        }
    }

    suspend fun updateMetadataRepeatDeleteStatusByGroup(
        groupUuid: String,
        lastDate: LocalDateTime
    ) {
        withContext(Dispatchers.IO) {
            db.metadataRepeatDao().updateDeleteStatusByGroup(groupUuid, lastDate)
        }
    }

    /**
     * The return type is whatever profileDao().getByLogin returns.
     */
    suspend fun getProfileByLogin(login: String) = withContext(Dispatchers.IO) {
        db.profileDao().getByLogin(login)
    }

    suspend fun insertProfile(profile: Profile) {
        withContext(Dispatchers.IO) {
            db.profileDao().insert(profile)
        }
    }

    /*
     * Sits between callers and three backends: the local database for profile updates, the remote API
     * service for login, sync, registration and backup, and the password hasher. Every suspend method
     * runs its call on Dispatchers.IO through withContext, so callers may use it from the main thread.
     * The hashing methods are plain functions and run on the caller's thread. A salt from getUserSalt,
     * with a password, fits getHashWithKnownSalt's inputs.
     */
    /**
     * Holds no state of its own beyond the database and API service, and it returns their results,
     * including nulls, unchanged.
     */
    /**
     * This is the only method that writes to the local database. Server data is not touched here.
     */
    suspend fun updateProfile(profile: Profile): Unit = withContext(Dispatchers.IO) {
        db.profileDao().update(profile)
    }

    /**
     * A null from the service is passed straight through, and nothing is cached locally.
     */
    suspend fun getUserSalt(login: String): String? = withContext(Dispatchers.IO) {
        backApiService.getUserSalt(login)
    }

    suspend fun login(login: String, hash: String): PrimarySyncFromServer? = withContext(Dispatchers.IO) {
        backApiService.login(login, hash)
    }

    /**
     * The return type is inferred from the service call, so whatever it yields reaches the caller.
     */
    suspend fun ensureFreshAccessToken() = withContext(Dispatchers.IO) {
        backApiService.ensureFreshAccessToken()
    }

    suspend fun getAllData(): PrimarySyncFromServer? = withContext(Dispatchers.IO) {
        backApiService.getAllData()
    }

    /**
     * The optional lists default to empty and the settings to null. Callers can then register with
     * only the user, accounts, cash flows and repeats.
     */
    suspend fun registration(
        user: User,
        accounts: List<Account>,
        cashFlows: List<CashFlow>,
        metadataRepeats: List<MetadataRepeat>,
        categories: List<Category> = emptyList(),
        notificationSettings: NotificationSettingsDto? = null,
        reminders: List<ReminderDto> = emptyList()
    ): Unit = withContext(Dispatchers.IO) {
        backApiService.registration(
            user, accounts, cashFlows, metadataRepeats,
            categories, notificationSettings, reminders
        )
    }

    suspend fun syncData(syncRequestDto: SyncRequestDto): SyncResponseDto? = withContext(Dispatchers.IO) {
        backApiService.syncData(syncRequestDto)
    }

    // Backup import on the server: a preview first, then apply with its preview token
    suspend fun previewBackup(data: BackupData): BackupReportDto? = withContext(Dispatchers.IO) {
        backApiService.previewBackup(data)
    }
    suspend fun applyBackup(data: BackupData, previewToken: String): BackupReportDto? = withContext(Dispatchers.IO) {
        backApiService.applyBackup(data, previewToken)
    }

    /**
     * Returns the hasher's Pair as is. There is no IO dispatch, so hashing cost lands on the
     * calling thread.
     */
    fun hashPassword(password: String): Pair<String, String> {
        return PasswordService.Hasher.hashPassword(password)
    }

    fun getHashWithKnownSalt(password: String, salt: String): String =
        PasswordService.Hasher.getHashWithKnownSalt(password, salt)

    /**
     * The check is left to the hasher, which gets the stored hash and salt.
     */
    fun verifyPassword(password: String, hash: String, salt: String): Boolean =
        PasswordService.Hasher.verifyPassword(password, hash, salt)

    // Returns the stored profile, or creates one from the active (else any) account of the login.
    suspend fun getOrCreateProfile(login: String): Profile? =
        withContext(Dispatchers.IO) {

            // An existing profile is returned as is, without reading any accounts.
            db.profileDao().getByLogin(login)?.let {
                return@withContext it
            }

            // The active account is preferred and the first of all accounts is the fallback; with
            // no accounts at all the method returns null and inserts nothing.
            val account =
                db.accountDao()
                    .getActiveByLogin(login)
                    .firstOrNull()
                    ?: db.accountDao()
                        .getAllByLogin(login)
                        .firstOrNull()
                    ?: return@withContext null

            // The new profile takes the chosen account's uuid as activeAccountBic and the
            // account's label as its own label.
            val profile =
                Profile(
                    login = login,
                    lastAccGuid = account.uuid,
                    lastAccName = account.label
                )

            db.profileDao().insert(profile)
            return@withContext profile
        }

    /**
     * This goes through the same profileDao().insert call that getOrCreateProfile uses.
     */
    suspend fun upsertProfile(profile: Profile) {
        withContext(Dispatchers.IO) {
            db.profileDao().insert(profile)
        }
    }

    /** Deletes the account on the server, then the local user. */
    suspend fun deleteAccountRemote(login: String) = withContext(Dispatchers.IO) {
        backApiService.deleteAccount()
        db.withTransaction { deleteAccountRemoteBody(login) }
    }

    suspend fun deleteAccountLocal(login: String) = withContext(Dispatchers.IO) { deleteAccountLocalBody(login) }

    // Identity registration on the server
    suspend fun registerIdentityOnServer(user: User) {
        withContext(Dispatchers.IO) {
            // Register on the server first; if that fails, fall back to logging in.
            try {
                // The registration request carries the user with empty lists and a null argument,
                // then logs in with the user's login and hash.
                backApiService.registration(user, emptyList(), emptyList(), emptyList(), emptyList(), null, emptyList())
                backApiService.login(user.login, user.hash)
            } catch (e: Exception) {
                // If the login also fails, propagate the original error further.
                try {
                    // If registration or the login after it throws, a second login is tried; if
                    // that also fails, the first exception is rethrown and the second is dropped,
                    // so the user row is never inserted.
                    backApiService.login(user.login, user.hash)
                } catch (e2: Exception) {
                    throw e
                }
            }
            // Commit to the local database only after confirmed authorization with the server.
            db.withTransaction { syncIdentityRegistration(user) }
        }
    }

    /*
     * Inserts or updates a cashback category, always clearing its deleted flag and stamping updatedAt.
     */
    internal suspend fun saveCashbackCategory(item: CashbackCategory): Long {
        val entity = item.copy(lastDate = LocalDateTime.now(), isDelete = false)
        // An id of 0 means a new row, which gets the id the insert returns; otherwise the existing id
        // is returned.
        return if (entity.id == 0L) {
            db.cashbackCategoryDao().insert(entity)
        } else {
            db.cashbackCategoryDao().update(entity)
            entity.id
        }
    }




    /*
     * Registers a new local user and seeds their data. It rejects a taken login, builds the user, a
     * master account and five sample entries in memory, then writes them in order: the user, an
     * optional consent record, the account and entries, the profile, notification settings and
     * reminders, and finally the basic categories. Rows that depend on the login or the account UUID
     * are written after the rows they refer to.
     */
    suspend fun createLocalUserWithData(
        login: String,
        hash: String,
        salt: String,
        isSimpleReg: Boolean,
        consentVersion: String? = null,
        consentAcceptedAt: LocalDateTime? = null,
    ): User {
        // A duplicate login throws IllegalStateException from error(), before anything is written.
        if (db.userDao().isLoginExists(login)) error("Пользователь уже существует")
        val now = LocalDateTime.now()
        val user = User(
            login,
            hash,
            salt,
            null,
            now,
            SubscriptionType.FREE,
            null,
            false,
            isSimpleReg,
            now,
            consentVersion,
            consentAcceptedAt,
        )
        // The random UUID links the account to the sample entries and to the profile's active account.
        val account = Account(
            uuid = java.util.UUID.randomUUID().toString(),
            label = "Мастер-счёт",
            currency = "₽",
            userLogin = login,
            isDelete = false,
            lastDate = now,
        )
        // The five sample entries are all dated today and total zero: 150 + 100 + 50 − 200 − 100 = 0.
        val cashFlows = listOf(
            CashFlowDto(date = java.time.LocalDate.now(), description="Нажми на \"+\" или дважды на ячейку дня для создания записи", category="Дом", units=150).toEntity(account.uuid),
            CashFlowDto(date = java.time.LocalDate.now(), description="Нажми на дату сверху дважды для перехода к текущему дню", category="Путешествия", units=100).toEntity(account.uuid),
            CashFlowDto(date = java.time.LocalDate.now(), description="Нажми на дату сверху для выбора даты", category="Накопления", units=50).toEntity(account.uuid),
            CashFlowDto(date = java.time.LocalDate.now(), description="Подтверждай свайпом вправо", category="Услуги", units=-200).toEntity(account.uuid),
            CashFlowDto(date = java.time.LocalDate.now(), description="Удаляй свайпом влево", category="Текучка", units=-100).toEntity(account.uuid),
        )
        db.userDao().insertUser(user)
        // A consent row is written only when the version is non-blank and a timestamp is given.
        // Otherwise the user row still keeps whatever values were passed in.
        if (!consentVersion.isNullOrBlank() && consentAcceptedAt != null) {
            db.legalConsentDao().insert(
                LegalConsent(
                    userLogin = login,
                    documentVersion = consentVersion,
                    acceptedAt = consentAcceptedAt,
                    source = "registration",
                )
            )
        }
        // The account is inserted before the entries that carry its UUID.
        db.accountDao().insert(account)
        db.cashFlowDao().insertAll(cashFlows)

            // The profile makes the new account the active one and copies its label.
            db.profileDao().insert(
                Profile(
                    login = user.login,
                    lastAccGuid = account.uuid,
                    lastAccName = account.label,
                )
            )

            db.notificationDao().upsertSettings(
                NotificationSettings(login, true, true)
            )
            // Two daily reminders are created, at 12:00 and 21:00.
            db.notificationDao().insertReminder(
                Reminder(userLogin=login, hour=12, minute=0)
            )
            db.notificationDao().insertReminder(
                Reminder(userLogin=login, hour=21, minute=0)
            )

            // Вставка базовых категорий
            db.categoryDao().insertAll(
                CategoryDefaults.BASIC.map {
                    // Each CategoryDefaults.BASIC entry becomes one basic category, keeping its
                    // order, icon and default flags.
                    Category(
                        userLogin = user.login,
                        name = it.name,
                        order = it.order,
                        iconPath = it.iconPath,
                        isBasic = it.isBasic,
                        isDefaultIncome = it.isDefaultIncome,
                        isDefaultExpense = it.isDefaultExpense
                    )
                }
            )

        // Returns the User object built in this function.
        return user
    }


    /*
     * Validates a transfer request on the IO dispatcher and passes it to saveTransferInTransaction
     * inside one Room transaction, so the cash-flow rows and any repeat metadata are written together
     * or not at all. Any validation or database exception is returned as Result.failure instead of
     * being thrown.
     */
    internal suspend fun saveTransfer(
        login: String,
        transferId: String?,
        fromAccountId: String,
        toAccountId: String,
        date: LocalDate,
        amount: Int,
        description: String?,
        repeatPeriod: String?,
        repeatCount: Int,
        repeatForever: Boolean
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            require(amount > 0) { "Сумма должна быть больше нуля" }
            require(fromAccountId != toAccountId) { "Выберите разные счета" }
            // Editing an existing transfer never creates a series
            val count = if (transferId == null) repeatCount.coerceIn(1, 20_000) else 1
            if (count > 1) {
                require(!repeatPeriod.isNullOrBlank()) { "Выберите период повтора" }
                requireRecurringLimit(login)
            }
            db.withTransaction {
                saveTransferInTransaction(
                    login, description, transferId, count, repeatPeriod, repeatForever,
                    date, fromAccountId, toAccountId, amount
                )
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /*
     * Inserts or updates a credit, clears its deleted flag and returns its id.
     */
    internal suspend fun saveCredit(item: Credit): Long {
        return if (item.id == 0L) {
            // New credits go to the end of the user's list
            val maxOrder = db.creditDao().maxSortOrder(item.userLogin)
            // If the user's highest sort order is 4, the new credit gets 5.
            val credit = item.copy(sortOrder = (maxOrder ?: -1) + 1, isDelete = false)
            db.creditDao().insert(credit)
        } else {
            // Updates keep the caller's order, and no timestamp is set here.
            db.creditDao().update(item.copy(isDelete = false))
            item.id
        }
    }

    /*
     * Stores a credit early repayment off the main thread and returns its id.
     */
    suspend fun saveEarlyRepayment(item: CreditEarlyRepayment): Long = withContext(Dispatchers.IO) {
        // A zero id marks a new row, and insertEarly's return value becomes the result.
        if (item.id == 0L) {
            db.creditDao().insertEarly(item)
        } else {
            db.creditDao().updateEarly(item)
            item.id
        }
    }

    /*
     * Changes the login and optional email of a local user that is neither a guest nor already synced,
     * returning the updated User or a failure. Input is trimmed and validated, then checked for
     * clashes with other users on the device before anything is written. All writes share one Room
     * transaction, and any thrown exception becomes a failure result.
     */
    internal suspend fun changeLocalIdentity(
        oldLogin: String,
        newLogin: String,
        newEmail: String?
    ): Result<User> {
        return try {
            val login = newLogin.trim()
            // A blank or whitespace-only email becomes null, so "  " clears the email rather than
            // being validated as text.
            val email = newEmail?.trim()?.takeIf { it.isNotEmpty() }

            // Each validator returns an error message or null; a message ends the call with that text
            // as the failure.
            IdentityValidator.validateLogin(login)?.let {
                return Result.failure(IllegalArgumentException(it))
            }
            IdentityValidator.validateEmail(email)?.let {
                return Result.failure(IllegalArgumentException(it))
            }

            val oldUser = db.userDao().getUserByLogin(oldLogin)
                ?: return Result.failure(IllegalStateException("Локальный пользователь не найден"))

            if (oldUser.simpleReg) {
                return Result.failure(IllegalStateException("Гостевой профиль нельзя привязать к серверу"))
            }
            if (oldUser.regComplete) {
                return Result.failure(IllegalStateException("Профиль уже синхронизирован. Смена логина недоступна"))
            }

            // Keeping the same login skips the clash check, since the user's own row would always
            // match.
            if (login != oldUser.login && db.userDao().isLoginExists(login)) {
                return Result.failure(IllegalStateException("Логин уже занят на этом устройстве"))
            }

            val existingEmail = oldUser.email?.trim()?.takeIf { it.isNotEmpty() }
            // Comparing against the stored email ignoring case lets "A@x" replace "a@x" without being
            // reported as taken by the same user.
            if (email != null && !email.equals(existingEmail, ignoreCase = true) && db.userDao().isEmailExists(email)) {
                return Result.failure(IllegalStateException("Почта уже используется на этом устройстве"))
            }

            val newUser = oldUser.copy(
                login = login,
                email = email,
                syncDate = LocalDateTime.now(),
                regComplete = false
            )

            db.withTransaction {
                if (login == oldUser.login) {
                    db.userDao().updateUser(newUser)
                } else {
                    // A changed login becomes a new user row; dependent records are moved over before the old row is removed
                    db.userDao().insertUser(newUser)
                    db.accountDao().updateUserLogin(oldUser.login, login)
                    db.profileDao().updateLogin(oldUser.login, login)
                    db.notificationDao().updateReminderLogin(oldUser.login, login)
                    db.notificationDao().updateSettingsLogin(oldUser.login, login)
                    db.notificationDao().updateStateLogin(oldUser.login, login)
                    for (table in listOf("categories", "legal_consents", "cashback_categories", "credits", "credit_early_repayments",
                        "credit_payment_overrides", "warranties", "tracked_subscriptions", "challenge_participations", "scenario")) {
                        db.openHelper.writableDatabase.execSQL("UPDATE `$table` SET user_login = ? WHERE user_login = ?", arrayOf(login, oldUser.login))
                    }
                    db.userDao().deleteUser(oldUser)
                }
            }

            Result.success(newUser)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
