package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.Scenario

/**
 * Wraps database work so every call runs on the IO dispatcher, while scenario operations each run
 * inside a single Room transaction and report exceptions as a failed Result instead of throwing.
 */
class AppRepository(
    private val db: AppDatabase
) {

    // ---- Backup / restore ----

    suspend fun importBackup(login: String, json: String): Result<Int> = withContext(Dispatchers.IO) {
        // The helper takes json first and login second, the reverse of this method's parameters.
        importBackupBody(json, login)
    }

    // ---- Scenario helpers ----

    suspend fun getActiveScenario(login: String): Scenario = withContext(Dispatchers.IO) {
        db.scenarioDao().getActiveScenario(login)
    }

    suspend fun getScenarioChangedUuids(scenarioId: String, login: String): Set<String> = withContext(Dispatchers.IO) {
        // Converting to a Set drops duplicate UUIDs so callers can test membership directly.
        db.scenarioDao().getChangedCashFlowUuids(scenarioId, login).toSet()
    }

    // ---- Scenario transactions ----

    suspend fun startScenario(login: String): Result<Scenario> = withContext(Dispatchers.IO) {
        try {
            // withTransaction commits only when the block returns normally; a thrown exception
            // rolls back every write made inside it before reaching the catch.
            db.withTransaction {
                startScenarioTransaction(login)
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
                commitScenarioTransaction(scenarioId)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
