/*
 * Returns the login's active scenario if there is one. Otherwise it creates a scenario with a
 * random uuid and the current time, then backs up the login's cash flows and metadata under that
 * uuid.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime
import java.util.UUID

import ru.pritabex.apprageledger.model.entity.Scenario

suspend fun AppRepository.startScenarioBody(login: String): Result<Scenario> {
    val active = db.scenarioDao().getActiveScenario(login)
    if (active != null) return Result.success(active)

    val scenario = Scenario(
        UUID.randomUUID().toString(),
        login,
        LocalDateTime.now()
    )
    // The scenario row is inserted before the two backups keyed by its uuid; these three writes
    // are not wrapped in a transaction here.
    db.scenarioDao().insertScenario(scenario)
    db.scenarioDao().backupCashFlows(scenario.uuid, login)
    db.scenarioDao().backupMetadata(scenario.uuid, login)
    return Result.success(scenario)
}
