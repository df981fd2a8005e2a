/*
 * Wraps challenge-participation, cash-flow and tracked-subscription DAO calls from the database in
 * suspend functions that run on the IO dispatcher. Joining a challenge reuses any earlier record
 * for the same login and key rather than adding another. Days with a challenge top-up are derived
 * from daily cash-flow sums. Saving a subscription always stamps its update time.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.ChallengeParticipation
import ru.pritabex.apprageledger.model.entity.TrackedSubscription

class AppRepository(
    private val db: AppDatabase
) {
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
                    streak = 0,
                    lastCheckedAt = null,
                    isDeleted = false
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
        withContext(Dispatchers.IO) { refreshChallengeWork(p) }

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

}
