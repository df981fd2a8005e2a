/*
 * Clears a scenario's metadata and cash-flow backups before deleting it, returning success unless
 * a DAO call throws.
 */
package ru.pritabex.apprageledger.repository

internal suspend fun AppRepository.deleteScenarioWithBackups(scenarioId: String): Result<Unit> {
    db.scenarioDao().clearMetadataBackup(scenarioId)
    db.scenarioDao().clearCashFlowBackup(scenarioId)
    db.scenarioDao().deleteScenario(scenarioId)
    return Result.success(Unit)
}
