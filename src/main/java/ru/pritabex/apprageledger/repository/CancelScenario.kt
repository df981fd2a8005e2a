/*
 * Cancels a scenario by replacing the user's current data with the backup stored under the
 * scenario id. Everything runs in one transaction, so a failing step leaves the data as it was.
 * Errors, including a missing scenario, come back as a failed Result.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AppRepository.cancelScenarioTransaction(scenarioId: String): Result<Unit> =
    withContext(Dispatchers.IO) {
        try {
            db.withTransaction {
                val scenario = db.scenarioDao().getScenario(scenarioId) ?: error("Сценарий не найден")
                // Drop the user's current data and bring back the backup taken for the scenario
                db.scenarioDao().clearMetadata(scenario.userLogin)
                db.scenarioDao().clearCashFlows(scenario.userLogin)
                db.scenarioDao().restoreMetadata(scenarioId)
                db.scenarioDao().restoreCashFlows(scenarioId)
                // The backups are cleared only after both restores, because the restores read from
                // them.
                db.scenarioDao().clearMetadataBackup(scenarioId)
                db.scenarioDao().clearCashFlowBackup(scenarioId)
                db.scenarioDao().deleteScenario(scenarioId)
                Result.success(Unit)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
