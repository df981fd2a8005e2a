/*
 * Room DAO that snapshots a user's live cash flows and cost catalog into per-scenario backup
 * tables and later copies them back. Backups are keyed by scenario id and hold no login. Restores
 * get the login by joining the backup to its scenario row, so they depend on that row still
 * existing. The clear methods delete live rows by login or backup rows by scenario id, and never
 * touch the other side.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import ru.pritabex.apprageledger.model.entity.Scenario

@Dao
interface ScenarioDao {

    /**
     * With ABORT, inserting a scenario that conflicts with an existing row fails instead of
     * replacing it.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertScenario(scenario: Scenario)

    /**
     * LIMIT 1 returns at most one row even if several are active, and with no ORDER BY, which one
     * comes back is not defined.
     */
    @Query("SELECT * FROM scenarios WHERE user_login = :login AND is_active = 1 LIMIT 1")
    suspend fun getActiveScenario(login: String): Scenario?

    @Query("SELECT * FROM scenarios WHERE id = :id")
    suspend fun getScenario(id: String): Scenario?

    @Query("DELETE FROM scenarios WHERE id = :scenarioId")
    suspend fun deleteScenario(scenarioId: String)

    @Query("DELETE FROM cash_flows WHERE user_login = :login")
    suspend fun clearCashFlows(login: String)

    @Query("DELETE FROM cost_catalog WHERE user_login = :login")
    suspend fun clearMetadata(login: String)

    /**
     * Clears the flag on every scenario of the login, whether active or not.
     */
    @Query("UPDATE scenarios SET is_active = 0 WHERE user_login = :login")
    suspend fun deactivateForUser(login: String)

    @Query("""
        INSERT INTO scenario_cash_flow_backup
        (scenario_id, uuid, posting_date, amount, id, idad, category, details)
        SELECT :scenarioId, uuid, posting_date, amount, id, idad, category, details
        FROM cash_flows WHERE user_login = :login
    """)
    /**
     * Each copied row is tagged with scenarioId, and the live rows stay in place.
     */
    suspend fun backupCashFlows(scenarioId: String, login: String)

    @Query("""
        SELECT uuid FROM cash_flows
        WHERE user_login = :login
        AND uuid NOT IN (
            SELECT uuid FROM scenario_cash_flow_backup
            WHERE scenario_id = :scenarioId AND uuid IS NOT NULL
        )
    """)
    /**
     * The IS NOT NULL filter is needed because NOT IN against a set that holds a NULL matches no
     * rows, so the result would always be empty.
     */
    suspend fun getChangedCashFlowUuids(scenarioId: String, login: String): List<String>

    @Query("""
        INSERT INTO scenario_metadata_backup
        (scenario_id, id, idad, name, description, category, is_visible)
        SELECT :scenarioId, id, idad, name, description, category, is_visible
        FROM cost_catalog WHERE user_login = :login
    """)
    suspend fun backupMetadata(scenarioId: String, login: String)

    // The owner's login is taken from the scenario the backup belongs to
    @Query("""
        INSERT INTO cash_flows (uuid, posting_date, amount, user_login, id, idad, category, details)
        SELECT b.uuid, b.posting_date, b.amount, s.user_login, b.id, b.idad, b.category, b.details
        FROM scenario_cash_flow_backup b JOIN scenarios s ON s.id = b.scenario_id
        WHERE b.scenario_id = :scenarioId
    """)
    /**
     * The inner join skips backup rows whose scenario row is gone, so restoring after
     * deleteScenario inserts nothing.
     */
    suspend fun restoreCashFlows(scenarioId: String)

    @Query("DELETE FROM scenario_cash_flow_backup WHERE scenario_id = :scenarioId")
    suspend fun clearCashFlowBackup(scenarioId: String)

    // The owner's login is taken from the scenario the backup belongs to
    @Query("""
        INSERT INTO cost_catalog (id, idad, user_login, name, description, category, is_visible)
        SELECT b.id, b.idad, s.user_login, b.name, b.description, b.category, b.is_visible
        FROM scenario_metadata_backup b JOIN scenarios s ON s.id = b.scenario_id
        WHERE b.scenario_id = :scenarioId
    """)
    suspend fun restoreMetadata(scenarioId: String)

    @Query("DELETE FROM scenario_metadata_backup WHERE scenario_id = :scenarioId")
    suspend fun clearMetadataBackup(scenarioId: String)
}
