/*
 * Keeps per-user scenario snapshots of the ledger in SQLite through Room: a scenario row records
 * which of a user's snapshots is active, and the backup methods copy that user's cash_flows and
 * metadata_repeat rows into backup tables tagged with the scenario id. The restore methods only
 * insert and never delete, so clearCashFlows and clearMetadata run first when the live rows should
 * end up matching the backup exactly. Each method prepares its own statement on the connection
 * passed in by performSuspending and closes it in finally. Writes run inside a transaction, and
 * reads run read-only without one.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.time.LocalDateTime
import kotlin.reflect.KClass
import ru.pritabex.apprageledger.model.entity.Scenario

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class ScenarioDao_Impl(
  private val __db: RoomDatabase,
) : ScenarioDao {
  /**
   * INSERT OR REPLACE overwrites a row whose key clashes with an existing one instead of failing,
   * and values bind to placeholders 1 to 4 in the column order of the SQL.
   */
  private val __insertAdapterOfScenario: EntityInsertAdapter<Scenario> = object :
      EntityInsertAdapter<Scenario>() {
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `scenario` (`uuid`,`user_login`,`created_at`,`is_active`) VALUES (?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: Scenario) {
      statement.bindText(1, entity.uuid)
      statement.bindText(2, entity.userLogin)
      // createdAt is stored as text through DateTimeConverters, and a null conversion result is
      // written as SQL NULL.
      val _tmp: String? = DateTimeConverters.fromLocalDateTimeToString(entity.createdAt)
      if (_tmp == null) {
        statement.bindNull(3)
      } else {
        statement.bindText(3, _tmp)
      }
      // SQLite has no boolean type, so isActive is stored as 1 or 0, which matches the is_active =
      // 1 filter in getActiveScenario.
      val _tmp_1: Int = if (entity.isActive) 1 else 0
      statement.bindLong(4, _tmp_1.toLong())
    }
  }


  /**
   * Runs the adapter in a write transaction: a new key adds a row, and an existing key replaces
   * that row.
   */
  public override suspend fun insertScenario(scenario: Scenario): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfScenario.insert(_connection, scenario)
  }

  /**
   * Returns the first row for login with is_active = 1, or null if there is none. The query has no
   * ORDER BY, so if several rows are active, any one of them may be returned.
   */
  public override suspend fun getActiveScenario(login: String): Scenario? {
    val _sql: String = "SELECT * FROM scenario WHERE user_login = ? AND is_active = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        // Column positions are looked up by name because SELECT * follows the table's column
        // order, and a missing column throws here.
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
        val _result: Scenario?
        if (_stmt.step()) {
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpCreatedAt: LocalDateTime
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfCreatedAt)
          }
          // If the stored text is NULL or the converter returns null for it, error() throws
          // IllegalStateException, so the whole read fails instead of returning null.
          _tmpCreatedAt = DateTimeConverters.fromStringToLocalDateTime(_tmp) ?: error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          // Any nonzero stored value counts as active, so 1 and 2 both give true.
          _tmpIsActive = _tmp_1 != 0
          _result = Scenario(_tmpUuid,_tmpUserLogin,_tmpCreatedAt,_tmpIsActive)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Maps the row the same way as getActiveScenario but looks it up by uuid, whatever its is_active
   * value.
   */
  public override suspend fun getScenario(id: String): Scenario? {
    val _sql: String = "SELECT * FROM scenario WHERE uuid = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
        val _result: Scenario?
        if (_stmt.step()) {
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpCreatedAt: LocalDateTime
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = DateTimeConverters.fromStringToLocalDateTime(_tmp) ?: error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          val _tmpIsActive: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_1 != 0
          _result = Scenario(_tmpUuid,_tmpUserLogin,_tmpCreatedAt,_tmpIsActive)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  // Uuids of cash flows added, changed or removed since the scenario's backup was taken
  public override suspend fun getChangedCashFlowUuids(scenarioId: String, login: String): List<String> {
    // The first SELECT keeps a live cash flow of the login's accounts when this scenario has no
    // backup row with its uuid (added) or when a compared column differs (changed). scenario_id
    // sits in the LEFT JOIN condition, so unmatched live rows survive with NULL b columns.
    // transfer_id uses IS NOT so that a change between NULL and a value counts. The second SELECT
    // adds backed-up uuids that have no live row (removed). Example: the backup holds A and B, and
    // the live rows are A with changed units plus C, so the result is A, C and B.
    val _sql: String = """
        |
        |        SELECT c.uuid
        |        FROM cash_flows c
        |        LEFT JOIN scenario_backup_cash_flows b
        |          ON b.scenario_id = ? AND b.uuid = c.uuid
        |        WHERE c.account_id IN (SELECT uuid FROM accounts WHERE user_login = ?)
        |          AND (
        |            b.uuid IS NULL
        |            OR c.units != b.units
        |            OR c.date != b.date
        |            OR c.description != b.description
        |            OR c.category != b.category
        |            OR c.account_id != b.account_id
        |            OR c.is_delete != b.is_delete
        |            OR c.is_complete != b.is_complete
        |            OR c.transfer_id IS NOT b.transfer_id
        |          )
        |        UNION
        |        SELECT b.uuid
        |        FROM scenario_backup_cash_flows b
        |        LEFT JOIN cash_flows c ON c.uuid = b.uuid
        |        WHERE b.scenario_id = ? AND c.uuid IS NULL
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholders bind in text order: scenarioId for the join, login for the account filter,
        // then scenarioId again for the removed-rows branch.
        _stmt.bindText(_argIndex, scenarioId)
        _argIndex = 2
        _stmt.bindText(_argIndex, login)
        _argIndex = 3
        _stmt.bindText(_argIndex, scenarioId)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Column 0 is the single uuid column of whichever UNION branch produced the row.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Copies every cash flow on the accounts owned by login into the backup table, tagged with
   * scenarioId. Earlier backup rows are never removed here; clearCashFlowBackup is what empties a
   * scenario's copy.
   */
  public override suspend fun backupCashFlows(scenarioId: String, login: String) {
    val _sql: String = """
        |
        |        INSERT INTO scenario_backup_cash_flows (
        |            scenario_id, uuid, uuid_group, date, description, category, units,
        |            is_complete, account_id, is_delete, remind_on_date, last_date, transfer_id
        |        )
        |        SELECT ?, uuid, uuid_group, date, description, category, units,
        |               is_complete, account_id, is_delete, remind_on_date, last_date, transfer_id
        |        FROM cash_flows
        |        WHERE account_id IN (SELECT uuid FROM accounts WHERE user_login = ?)
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, scenarioId)
        _argIndex = 2
        _stmt.bindText(_argIndex, login)
        // One step() is enough, because an INSERT ... SELECT or DELETE runs completely on its
        // single step.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Makes the same kind of copy for metadata_repeat rows, including the transfer fields, limited
   * to accounts owned by login.
   */
  public override suspend fun backupMetadata(scenarioId: String, login: String) {
    val _sql: String = """
        |
        |        INSERT INTO scenario_backup_metadata_repeat (
        |            scenario_id, uuid, period, is_limit, quantity_repeats, date_start, date_end,
        |            account_id, is_delete, last_date, transfer_to_account_id, transfer_amount, transfer_description
        |        )
        |        SELECT ?, uuid, period, is_limit, quantity_repeats, date_start, date_end,
        |               account_id, is_delete, last_date, transfer_to_account_id, transfer_amount, transfer_description
        |        FROM metadata_repeat
        |        WHERE account_id IN (SELECT uuid FROM accounts WHERE user_login = ?)
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, scenarioId)
        _argIndex = 2
        _stmt.bindText(_argIndex, login)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the live cash flows of every account owned by login, whichever scenario is active, and
   * leaves the accounts themselves in place.
   */
  public override suspend fun clearCashFlows(login: String) {
    val _sql: String = """
        |
        |        DELETE FROM cash_flows
        |        WHERE account_id IN (SELECT uuid FROM accounts WHERE user_login = ?)
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the live repeat metadata of every account owned by login.
   */
  public override suspend fun clearMetadata(login: String) {
    val _sql: String = """
        |
        |        DELETE FROM metadata_repeat
        |        WHERE account_id IN (SELECT uuid FROM accounts WHERE user_login = ?)
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Copies back only the rows backed up under scenarioId, with no login filter. scenario_id is
   * used only in WHERE and is not copied.
   */
  public override suspend fun restoreCashFlows(scenarioId: String) {
    val _sql: String = """
        |
        |        INSERT INTO cash_flows (
        |            uuid, uuid_group, date, description, category, units, is_complete,
        |            account_id, is_delete, remind_on_date, last_date, transfer_id
        |        )
        |        SELECT uuid, uuid_group, date, description, category, units, is_complete,
        |               account_id, is_delete, remind_on_date, last_date, transfer_id
        |        FROM scenario_backup_cash_flows WHERE scenario_id = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, scenarioId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Copies the repeat metadata backed up under scenarioId back into the live table.
   */
  public override suspend fun restoreMetadata(scenarioId: String) {
    val _sql: String = """
        |
        |        INSERT INTO metadata_repeat (
        |            uuid, period, is_limit, quantity_repeats, date_start, date_end,
        |            account_id, is_delete, last_date, transfer_to_account_id, transfer_amount, transfer_description
        |        )
        |        SELECT uuid, period, is_limit, quantity_repeats, date_start, date_end,
        |               account_id, is_delete, last_date, transfer_to_account_id, transfer_amount, transfer_description
        |        FROM scenario_backup_metadata_repeat WHERE scenario_id = ?
        |    
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, scenarioId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes only this scenario's backed-up cash flows and leaves other scenarios' backups
   * untouched.
   */
  public override suspend fun clearCashFlowBackup(scenarioId: String) {
    val _sql: String = "DELETE FROM scenario_backup_cash_flows WHERE scenario_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, scenarioId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearMetadataBackup(scenarioId: String) {
    val _sql: String = "DELETE FROM scenario_backup_metadata_repeat WHERE scenario_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, scenarioId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only the scenario row. Its backup rows remain until clearCashFlowBackup and
   * clearMetadataBackup run for the same id.
   */
  public override suspend fun deleteScenario(scenarioId: String) {
    val _sql: String = "DELETE FROM scenario WHERE uuid = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, scenarioId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears is_active on all of the login's scenarios, so getActiveScenario returns null until a
   * scenario is saved with isActive true.
   */
  public override suspend fun deactivateForUser(login: String) {
    val _sql: String = "UPDATE scenario SET is_active = 0 WHERE user_login = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty, and DateTimeConverters is called directly in the code above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
