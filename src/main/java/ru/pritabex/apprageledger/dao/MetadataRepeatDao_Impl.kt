/*
 * Maps MetadataRepeat objects to and from the metadata_repeat table through Room's SQLite driver
 * API. One upsert adapter is built in the constructor and serves both insert methods: it binds all
 * twelve columns in a fixed order, and when the row already exists it runs an update keyed on uuid
 * instead. Each read method prepares its own statement, binds its argument, finds column positions
 * by name and rebuilds each row as a MetadataRepeat, turning 0/1 integers into booleans and
 * passing dates through DateTimeConverters. Writes run in a transaction and reads on a read-only
 * connection, both through performSuspending, and every prepared statement is closed in a finally
 * block.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.time.LocalDate
import java.time.LocalDateTime
import kotlin.reflect.KClass
import ru.pritabex.apprageledger.model.entity.MetadataRepeat

@Suppress("UNCHECKED_CAST", "LocalVariableName")
class MetadataRepeatDao_Impl(
  __db: RoomDatabase,
) : MetadataRepeatDao {
  /**
   * Every method passes this database to performSuspending, which supplies the connection the
   * statements are prepared on.
   */
  private val __db: RoomDatabase

  /**
   * Shared by insert and insertAll, so both write paths bind columns in the same way and treat an
   * existing uuid in the same way.
   */
  private val __upsertAdapterOfMetadataRepeat: EntityUpsertAdapter<MetadataRepeat>
  init {
    this.__db = __db
    // The upsert adapter first runs the insert half; if the row already exists, it runs the update
    // half below for that entity. Because of this, calling insert again with the same uuid
    // overwrites the stored values and does not fail.
    this.__upsertAdapterOfMetadataRepeat = EntityUpsertAdapter<MetadataRepeat>(object : EntityInsertAdapter<MetadataRepeat>() {
      // The placeholders are filled by position, so the column list here must match the bind
      // indices 1 to 12 below. Reads find columns by name, so the column order does not matter to
      // them.
      protected override fun createQuery(): String = "INSERT INTO `metadata_repeat` (`uuid`,`period`,`is_limit`,`quantity_repeats`,`date_start`,`date_end`,`account_id`,`is_delete`,`last_date`,`transfer_to_account_id`,`transfer_amount`,`transfer_description`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MetadataRepeat) {
        statement.bindText(1, entity.uuid)
        statement.bindText(2, entity.period)
        // Booleans are stored as integers, true as 1 and false as 0. Reads turn any non-zero value
        // back into true.
        val _tmp: Int = if (entity.isLimit) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        // Optional integer fields become SQL NULL when absent, and reads check isNull before
        // calling getLong.
        val _tmpQuantityRepeats: Int? = entity.quantityRepeats
        if (_tmpQuantityRepeats == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpQuantityRepeats.toLong())
        }
        // Whatever string the converter returns is what gets stored. If it returns null, the
        // column is NULL, and every read method would then throw for date_start.
        val _tmp_1: String? = DateTimeConverters.fromLocalDateToString(entity.dateStart)
        if (_tmp_1 == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp_1)
        }
        val _tmp_2: String? = DateTimeConverters.fromLocalDateToString(entity.dateEnd)
        if (_tmp_2 == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmp_2)
        }
        statement.bindText(7, entity.accountId)
        val _tmp_3: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(8, _tmp_3.toLong())
        // Same as date_start: a NULL stored here makes every read path throw, because last_date is
        // required when rows are read back.
        val _tmp_4: String? = DateTimeConverters.fromLocalDateTimeToString(entity.lastDate)
        if (_tmp_4 == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmp_4)
        }
        // The three transfer fields are all optional and are stored as NULL each on its own, so a
        // row can have an amount but no target account.
        val _tmpTransferToAccountId: String? = entity.transferToAccountId
        if (_tmpTransferToAccountId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpTransferToAccountId)
        }
        val _tmpTransferAmount: Int? = entity.transferAmount
        if (_tmpTransferAmount == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpTransferAmount.toLong())
        }
        val _tmpTransferDescription: String? = entity.transferDescription
        if (_tmpTransferDescription == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpTransferDescription)
        }
      }
    }
    , object : EntityDeleteOrUpdateAdapter<MetadataRepeat>() {
      // Has the same twelve SET placeholders as the insert, plus a thirteenth for the WHERE
      // clause. That makes thirteen binds in total.
      protected override fun createQuery(): String = "UPDATE `metadata_repeat` SET `uuid` = ?,`period` = ?,`is_limit` = ?,`quantity_repeats` = ?,`date_start` = ?,`date_end` = ?,`account_id` = ?,`is_delete` = ?,`last_date` = ?,`transfer_to_account_id` = ?,`transfer_amount` = ?,`transfer_description` = ? WHERE `uuid` = ?"

      // Indices 1 to 12 are bound in exactly the same way as in the insert adapter. A column added
      // to one bind body must be added to the other as well.
      protected override fun bind(statement: SQLiteStatement, entity: MetadataRepeat) {
        statement.bindText(1, entity.uuid)
        statement.bindText(2, entity.period)
        val _tmp: Int = if (entity.isLimit) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        val _tmpQuantityRepeats: Int? = entity.quantityRepeats
        if (_tmpQuantityRepeats == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpQuantityRepeats.toLong())
        }
        val _tmp_1: String? = DateTimeConverters.fromLocalDateToString(entity.dateStart)
        if (_tmp_1 == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp_1)
        }
        val _tmp_2: String? = DateTimeConverters.fromLocalDateToString(entity.dateEnd)
        if (_tmp_2 == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmp_2)
        }
        statement.bindText(7, entity.accountId)
        val _tmp_3: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(8, _tmp_3.toLong())
        val _tmp_4: String? = DateTimeConverters.fromLocalDateTimeToString(entity.lastDate)
        if (_tmp_4 == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmp_4)
        }
        val _tmpTransferToAccountId: String? = entity.transferToAccountId
        if (_tmpTransferToAccountId == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpTransferToAccountId)
        }
        val _tmpTransferAmount: Int? = entity.transferAmount
        if (_tmpTransferAmount == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpTransferAmount.toLong())
        }
        val _tmpTransferDescription: String? = entity.transferDescription
        if (_tmpTransferDescription == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpTransferDescription)
        }
        // Binds the key for the WHERE clause. Because SET uuid uses the same value, the key itself
        // never changes when an existing row is overwritten.
        statement.bindText(13, entity.uuid)
      }
    }
    )
  }

  /**
   * Runs with isReadOnly set to false and inTransaction set to true, so the upsert happens inside
   * a write transaction.
   */
  public override suspend fun insert(metadataRepeat: MetadataRepeat): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfMetadataRepeat.upsert(_connection, metadataRepeat)
  }

  /**
   * The whole list is upserted in one transaction, so an exception on any element rolls back the
   * rows already written in that call. An empty list writes nothing.
   */
  public override suspend fun insertAll(metadataRepeats: List<MetadataRepeat>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfMetadataRepeat.upsert(_connection, metadataRepeats)
  }

  /**
   * Returns the row whose uuid equals id, or null when there is none. Soft-deleted rows are
   * returned too, because is_delete is not filtered.
   */
  public override suspend fun getMetadataRepeatById(id: String): MetadataRepeat? {
    val _sql: String = "SELECT * FROM metadata_repeat WHERE uuid = ?"
    // Runs read-only and without a transaction. The statement is prepared and closed inside the
    // block, so it never outlives the connection.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, id)
        // Positions are looked up once before stepping. If the table lacks any of these columns,
        // the call fails here before any row is read.
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfIsLimit: Int = getColumnIndexOrThrow(_stmt, "is_limit")
        val _columnIndexOfQuantityRepeats: Int = getColumnIndexOrThrow(_stmt, "quantity_repeats")
        val _columnIndexOfDateStart: Int = getColumnIndexOrThrow(_stmt, "date_start")
        val _columnIndexOfDateEnd: Int = getColumnIndexOrThrow(_stmt, "date_end")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "account_id")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfTransferToAccountId: Int = getColumnIndexOrThrow(_stmt, "transfer_to_account_id")
        val _columnIndexOfTransferAmount: Int = getColumnIndexOrThrow(_stmt, "transfer_amount")
        val _columnIndexOfTransferDescription: Int = getColumnIndexOrThrow(_stmt, "transfer_description")
        val _result: MetadataRepeat?
        if (_stmt.step()) {
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpIsLimit: Boolean
          val _tmp: Int
          // The value is read as a Long and narrowed to Int before the non-zero test, so a stored
          // 2 also gives true.
          _tmp = _stmt.getLong(_columnIndexOfIsLimit).toInt()
          _tmpIsLimit = _tmp != 0
          val _tmpQuantityRepeats: Int?
          if (_stmt.isNull(_columnIndexOfQuantityRepeats)) {
            _tmpQuantityRepeats = null
          } else {
            _tmpQuantityRepeats = _stmt.getLong(_columnIndexOfQuantityRepeats).toInt()
          }
          val _tmpDateStart: LocalDate
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfDateStart)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfDateStart)
          }
          // date_start is required in MetadataRepeat. If the column is NULL, or the converter
          // gives null, error() throws IllegalStateException and the whole call fails.
          _tmpDateStart = DateTimeConverters.fromStringToLocalDate(_tmp_1) ?: error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          val _tmpDateEnd: LocalDate?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDateEnd)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDateEnd)
          }
          // date_end is optional, so a NULL here simply gives a null dateEnd and throws nothing.
          _tmpDateEnd = DateTimeConverters.fromStringToLocalDate(_tmp_2)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpIsDelete: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_3 != 0
          val _tmpLastDate: LocalDateTime
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfLastDate)
          }
          // last_date is required. A NULL, or a null result from the converter, throws just as
          // date_start does.
          _tmpLastDate = DateTimeConverters.fromStringToLocalDateTime(_tmp_4) ?: error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          val _tmpTransferToAccountId: String?
          if (_stmt.isNull(_columnIndexOfTransferToAccountId)) {
            _tmpTransferToAccountId = null
          } else {
            _tmpTransferToAccountId = _stmt.getText(_columnIndexOfTransferToAccountId)
          }
          val _tmpTransferAmount: Int?
          if (_stmt.isNull(_columnIndexOfTransferAmount)) {
            _tmpTransferAmount = null
          } else {
            _tmpTransferAmount = _stmt.getLong(_columnIndexOfTransferAmount).toInt()
          }
          val _tmpTransferDescription: String?
          if (_stmt.isNull(_columnIndexOfTransferDescription)) {
            _tmpTransferDescription = null
          } else {
            _tmpTransferDescription = _stmt.getText(_columnIndexOfTransferDescription)
          }
          // The arguments are passed by position, so their order must match the MetadataRepeat
          // constructor exactly.
          _result = MetadataRepeat(_tmpUuid,_tmpPeriod,_tmpIsLimit,_tmpQuantityRepeats,_tmpDateStart,_tmpDateEnd,_tmpAccountId,_tmpIsDelete,_tmpLastDate,_tmpTransferToAccountId,_tmpTransferAmount,_tmpTransferDescription)
        } else {
          _result = null
        }
        _result
      } finally {
        // Runs on both normal return and exceptions, including the error() throws above, so the
        // statement is always released.
        _stmt.close()
      }
    }
  }

  /**
   * Counts the rows that are not soft-deleted and that belong to any account owned by login.
   */
  public override suspend fun countActiveForUser(login: String): Int {
    // The INNER JOIN drops rows whose account_id matches no account, so such orphan rows are never
    // counted. Only is_delete = 0 counts as active, which means rows marked by
    // updateDeleteStatusByGroup are left out.
    val _sql: String = "\n        SELECT COUNT(*) FROM metadata_repeat mr\n        INNER JOIN accounts a ON a.uuid = mr.account_id\n        WHERE a.user_login = ? AND mr.is_delete = 0\n    "
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        val _result: Int
        // COUNT(*) without GROUP BY always yields exactly one row, so step() returns true. A user
        // with no rows gets 0 from that row, not from the else branch.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the single COUNT(*) result.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every row for the account, soft-deleted ones included. The SQL has no ORDER BY, so
   * callers must not rely on the order of the list.
   */
  public override suspend fun getAllByAccountId(accountId: String): List<MetadataRepeat> {
    val _sql: String = "SELECT * FROM metadata_repeat WHERE account_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfIsLimit: Int = getColumnIndexOrThrow(_stmt, "is_limit")
        val _columnIndexOfQuantityRepeats: Int = getColumnIndexOrThrow(_stmt, "quantity_repeats")
        val _columnIndexOfDateStart: Int = getColumnIndexOrThrow(_stmt, "date_start")
        val _columnIndexOfDateEnd: Int = getColumnIndexOrThrow(_stmt, "date_end")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "account_id")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfTransferToAccountId: Int = getColumnIndexOrThrow(_stmt, "transfer_to_account_id")
        val _columnIndexOfTransferAmount: Int = getColumnIndexOrThrow(_stmt, "transfer_amount")
        val _columnIndexOfTransferDescription: Int = getColumnIndexOrThrow(_stmt, "transfer_description")
        val _result: MutableList<MetadataRepeat> = mutableListOf()
        // One MetadataRepeat is built for each row. When nothing matches, the loop never runs and
        // an empty list is returned.
        while (_stmt.step()) {
          val _item: MetadataRepeat
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpIsLimit: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsLimit).toInt()
          _tmpIsLimit = _tmp != 0
          val _tmpQuantityRepeats: Int?
          if (_stmt.isNull(_columnIndexOfQuantityRepeats)) {
            _tmpQuantityRepeats = null
          } else {
            _tmpQuantityRepeats = _stmt.getLong(_columnIndexOfQuantityRepeats).toInt()
          }
          val _tmpDateStart: LocalDate
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfDateStart)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfDateStart)
          }
          // A single row with a NULL date_start aborts the whole call. No partial list is
          // returned.
          _tmpDateStart = DateTimeConverters.fromStringToLocalDate(_tmp_1) ?: error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          val _tmpDateEnd: LocalDate?
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDateEnd)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDateEnd)
          }
          _tmpDateEnd = DateTimeConverters.fromStringToLocalDate(_tmp_2)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpIsDelete: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_3 != 0
          val _tmpLastDate: LocalDateTime
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfLastDate)
          }
          _tmpLastDate = DateTimeConverters.fromStringToLocalDateTime(_tmp_4) ?: error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          val _tmpTransferToAccountId: String?
          if (_stmt.isNull(_columnIndexOfTransferToAccountId)) {
            _tmpTransferToAccountId = null
          } else {
            _tmpTransferToAccountId = _stmt.getText(_columnIndexOfTransferToAccountId)
          }
          val _tmpTransferAmount: Int?
          if (_stmt.isNull(_columnIndexOfTransferAmount)) {
            _tmpTransferAmount = null
          } else {
            _tmpTransferAmount = _stmt.getLong(_columnIndexOfTransferAmount).toInt()
          }
          val _tmpTransferDescription: String?
          if (_stmt.isNull(_columnIndexOfTransferDescription)) {
            _tmpTransferDescription = null
          } else {
            _tmpTransferDescription = _stmt.getText(_columnIndexOfTransferDescription)
          }
          _item = MetadataRepeat(_tmpUuid,_tmpPeriod,_tmpIsLimit,_tmpQuantityRepeats,_tmpDateStart,_tmpDateEnd,_tmpAccountId,_tmpIsDelete,_tmpLastDate,_tmpTransferToAccountId,_tmpTransferAmount,_tmpTransferDescription)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows whose last_date is strictly later than lastDate, so a row stamped with exactly
   * that value is left out. Soft-deleted rows are included, because updateDeleteStatusByGroup also
   * moves last_date forward.
   */
  public override suspend fun getMetadataRepeatAfterDate(lastDate: LocalDateTime): List<MetadataRepeat>  {
    // The > comparison is SQLite's comparison of the stored strings, so it works only as well as
    // DateTimeConverters' string form orders by time.
    val _sql: String = "SELECT * FROM metadata_repeat WHERE last_date > ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // If the converter returns null, NULL is bound. last_date > NULL is never true in SQL, so
        // the result is then an empty list.
        val _tmp: String? = DateTimeConverters.fromLocalDateTimeToString(lastDate)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfIsLimit: Int = getColumnIndexOrThrow(_stmt, "is_limit")
        val _columnIndexOfQuantityRepeats: Int = getColumnIndexOrThrow(_stmt, "quantity_repeats")
        val _columnIndexOfDateStart: Int = getColumnIndexOrThrow(_stmt, "date_start")
        val _columnIndexOfDateEnd: Int = getColumnIndexOrThrow(_stmt, "date_end")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "account_id")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfTransferToAccountId: Int = getColumnIndexOrThrow(_stmt, "transfer_to_account_id")
        val _columnIndexOfTransferAmount: Int = getColumnIndexOrThrow(_stmt, "transfer_amount")
        val _columnIndexOfTransferDescription: Int = getColumnIndexOrThrow(_stmt, "transfer_description")
        val _result: MutableList<MetadataRepeat> = mutableListOf()
        while (_stmt.step()) {
          val _item: MetadataRepeat
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpIsLimit: Boolean
          // The temporary names shift by one here compared with the other reads, because _tmp
          // already holds the bound argument. The logic is the same.
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsLimit).toInt()
          _tmpIsLimit = _tmp_1 != 0
          val _tmpQuantityRepeats: Int?
          if (_stmt.isNull(_columnIndexOfQuantityRepeats)) {
            _tmpQuantityRepeats = null
          } else {
            _tmpQuantityRepeats = _stmt.getLong(_columnIndexOfQuantityRepeats).toInt()
          }
          val _tmpDateStart: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfDateStart)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfDateStart)
          }
          _tmpDateStart = DateTimeConverters.fromStringToLocalDate(_tmp_2) ?: error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          val _tmpDateEnd: LocalDate?
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfDateEnd)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfDateEnd)
          }
          _tmpDateEnd = DateTimeConverters.fromStringToLocalDate(_tmp_3)
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpIsDelete: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_4 != 0
          val _tmpLastDate: LocalDateTime
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastDate)
          }
          _tmpLastDate = DateTimeConverters.fromStringToLocalDateTime(_tmp_5) ?: error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          val _tmpTransferToAccountId: String?
          if (_stmt.isNull(_columnIndexOfTransferToAccountId)) {
            _tmpTransferToAccountId = null
          } else {
            _tmpTransferToAccountId = _stmt.getText(_columnIndexOfTransferToAccountId)
          }
          val _tmpTransferAmount: Int?
          if (_stmt.isNull(_columnIndexOfTransferAmount)) {
            _tmpTransferAmount = null
          } else {
            _tmpTransferAmount = _stmt.getLong(_columnIndexOfTransferAmount).toInt()
          }
          val _tmpTransferDescription: String?
          if (_stmt.isNull(_columnIndexOfTransferDescription)) {
            _tmpTransferDescription = null
          } else {
            _tmpTransferDescription = _stmt.getText(_columnIndexOfTransferDescription)
          }
          _item = MetadataRepeat(_tmpUuid,_tmpPeriod,_tmpIsLimit,_tmpQuantityRepeats,_tmpDateStart,_tmpDateEnd,_tmpAccountId,_tmpIsDelete,_tmpLastDate,_tmpTransferToAccountId,_tmpTransferAmount,_tmpTransferDescription)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Permanently removes the rows for every account whose user_login equals login, active and
   * soft-deleted alike. The accounts rows themselves are not touched.
   */
  public override suspend fun deleteForUser(login: String): Unit {
    // The IN subquery resolves the account uuids at run time. A login with no accounts deletes
    // nothing and raises no error.
    val _sql: String = "DELETE FROM metadata_repeat WHERE account_id IN (SELECT uuid FROM accounts WHERE user_login = ?)"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        // One step() executes the DELETE. How many rows were removed is not reported to the
        // caller.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks the row with uuid equal to idGroup as deleted, without removing it, and stamps it with
   * lastDate.
   */
  public override suspend fun updateDeleteStatusByGroup(idGroup: String, lastDate: LocalDateTime): Unit {
    // Setting last_date together with is_delete means the change shows up in
    // getMetadataRepeatAfterDate for any cut-off earlier than lastDate, while countActiveForUser
    // stops counting the row.
    val _sql: String = "UPDATE metadata_repeat SET is_delete = true, last_date = ? WHERE uuid = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The date goes to placeholder 1 because last_date comes before uuid in the SQL text. A
        // NULL result from the converter would store NULL, and later reads of that row would
        // throw.
        val _tmp: String? = DateTimeConverters.fromLocalDateTimeToString(lastDate)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        // Placeholder 2 is the uuid in the WHERE clause. An unknown idGroup updates no rows and
        // does not fail.
        _argIndex = 2
        _stmt.bindText(_argIndex, idGroup)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The date conversions above call DateTimeConverters directly, so this list of converter classes
   * is empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
