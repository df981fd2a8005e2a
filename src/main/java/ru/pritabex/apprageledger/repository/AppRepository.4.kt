/*
 * Connects the local Room database with the backend API for user subscriptions. Local reads and
 * writes go through the user DAO on the IO dispatcher. Backend calls return their entitlements
 * wrapped in Result instead of throwing. A typical flow fetches or changes an entitlement
 * remotely, then passes it to applyEntitlement, which merges it into the stored user, guarded by a
 * subscription version number.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.dto.EntitlementDto
import ru.pritabex.apprageledger.model.dto.SubscriptionChangeRequestDto
import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.service.api.BackApiService

class AppRepository(
    val db: AppDatabase,
    private val backApiService: BackApiService,
) {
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
                        until = until,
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
}
