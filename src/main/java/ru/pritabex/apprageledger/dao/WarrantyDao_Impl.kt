/*
 * Stores, reads, soft-deletes, restores and hard-deletes rows of the warranties table for one user
 * login, implementing WarrantyDao on a RoomDatabase. The constructor builds a single insert
 * adapter, and save sends every write through it, so its bind order must stay in step with the
 * column list of its INSERT OR REPLACE statement. Both reads prepare a statement, bind the login
 * (and id), look up each column index by name once, then map rows into Warranty objects, turning
 * date text into LocalDate or LocalDateTime through DateTimeConverters and integer flags into
 * booleans. Soft delete and restore only flip is_delete and stamp updated_at, and both reads skip
 * rows with is_delete = 1. Every prepared statement is closed in a finally block, so an exception
 * while mapping a row still releases it.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.time.LocalDate
import java.time.LocalDateTime
import kotlin.reflect.KClass
import ru.pritabex.apprageledger.model.entity.Warranty

/**
 * Every method is suspend and runs its SQL inside performSuspending on a connection taken from the
 * database passed to the constructor.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "DuplicatedCode", "KotlinRedundantDiagnosticSuppress", "LocalVariableName", "RedundantVisibilityModifier", "RemoveRedundantBackticks", "SpellCheckingInspection", "UNCHECKED_CAST", "ABSTRACT_SUPER_CALL_WARNING", "UNUSED_ANONYMOUS_PARAMETER")
public class WarrantyDao_Impl(
  __db: RoomDatabase,
) : WarrantyDao {
  /**
   * Database handed to every performSuspending call; the insert adapter below uses the connection
   * that performSuspending supplies.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every save, so the INSERT text and its bind logic are defined
   * in one place.
   */
  private val __insertAdapterOfWarranty: EntityInsertAdapter<Warranty>
  init {
    this.__db = __db
    this.__insertAdapterOfWarranty = object : EntityInsertAdapter<Warranty>() {
      // nullif(?, 0) turns a bound id of 0 into NULL, so a Warranty with id 0 is not stored with
      // id 0 and the id column gets its own value. Any other id is written as given. OR REPLACE
      // deletes the row it conflicts with before inserting, so saving an edited Warranty with its
      // existing id overwrites that row.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `warranties` (`id`,`uuid`,`user_login`,`title`,`category`,`model`,`serial_number`,`store`,`price`,`start_date`,`end_date`,`notify_enabled`,`notify_days_before`,`notes`,`is_delete`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions 1 to 17 follow the column list of the INSERT above one to one. A
      // column added to the statement needs a bind at the matching position here, or values land
      // in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: Warranty) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.uuid)
        statement.bindText(3, entity.userLogin)
        statement.bindText(4, entity.title)
        statement.bindText(5, entity.category)
        statement.bindText(6, entity.model)
        statement.bindText(7, entity.serialNumber)
        statement.bindText(8, entity.store)
        // Price is the only nullable plain value, so an absent price is stored as SQL NULL rather
        // than as 0.
        val _tmpPrice: Double? = entity.price
        if (_tmpPrice == null) {
          statement.bindNull(9)
        } else {
          statement.bindDouble(9, _tmpPrice)
        }
        // Dates are stored as text made by DateTimeConverters. If the converter returns null, NULL
        // is bound. The reads then reject that row, because start_date must be non-null there.
        val _tmp: String? = DateTimeConverters.fromLocalDateToString(entity.startDate)
        if (_tmp == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmp)
        }
        val _tmp_1: String? = DateTimeConverters.fromLocalDateToString(entity.endDate)
        if (_tmp_1 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmp_1)
        }
        // Booleans are stored as 1 or 0. The reads treat any nonzero value as true.
        val _tmp_2: Int = if (entity.notifyEnabled) 1 else 0
        statement.bindLong(12, _tmp_2.toLong())
        statement.bindLong(13, entity.notifyDaysBefore.toLong())
        statement.bindText(14, entity.notes)
        val _tmp_3: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(15, _tmp_3.toLong())
        val _tmp_4: String? = DateTimeConverters.fromLocalDateTimeToString(entity.createdAt)
        if (_tmp_4 == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmp_4)
        }
        val _tmp_5: String? = DateTimeConverters.fromLocalDateTimeToString(entity.updatedAt)
        if (_tmp_5 == null) {
          statement.bindNull(17)
        } else {
          statement.bindText(17, _tmp_5)
        }
      }
    }
  }

  /**
   * Runs as a write (isReadOnly false) inside a transaction. insertAndReturnId gives the rowid of
   * the written row. For a new Warranty saved with id 0, that is the id the column assigned, which
   * callers can use for later getById, markDeleted or restore calls.
   */
  public override suspend fun save(warranty: Warranty): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfWarranty.insertAndReturnId(_connection, warranty)
    _result
  }

  public override suspend fun getActive(login: String): List<Warranty> {
    // Only the given login's rows with is_delete = 0. They are sorted by end_date as stored in the
    // text column, so their order depends on the text format that DateTimeConverters writes.
    val _sql: String = "SELECT * FROM warranties WHERE user_login = ? AND is_delete = 0 ORDER BY end_date ASC"
    // Read-only with no transaction, because the query changes nothing.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        // Indexes are resolved by column name once, before the row loop. getColumnIndexOrThrow
        // throws if a column is missing from the result, so the mapping below never reads a wrong
        // position.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfSerialNumber: Int = getColumnIndexOrThrow(_stmt, "serial_number")
        val _columnIndexOfStore: Int = getColumnIndexOrThrow(_stmt, "store")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "start_date")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "end_date")
        val _columnIndexOfNotifyEnabled: Int = getColumnIndexOrThrow(_stmt, "notify_enabled")
        val _columnIndexOfNotifyDaysBefore: Int = getColumnIndexOrThrow(_stmt, "notify_days_before")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        // Stays empty, and is returned empty, when the login has no active warranties.
        val _result: MutableList<Warranty> = mutableListOf<Warranty>()
        // Each step moves to the next row and returns false after the last one, ending the loop.
        while (_stmt.step()) {
          val _item: Warranty
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpModel: String
          _tmpModel = _stmt.getText(_columnIndexOfModel)
          val _tmpSerialNumber: String
          _tmpSerialNumber = _stmt.getText(_columnIndexOfSerialNumber)
          val _tmpStore: String
          _tmpStore = _stmt.getText(_columnIndexOfStore)
          val _tmpPrice: Double?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          }
          val _tmpStartDate: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStartDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartDate)
          }
          // A NULL start_date, or text the converter maps to null, makes error() throw
          // IllegalStateException. That aborts the whole query rather than skipping the row.
          val _tmp_1: LocalDate? = DateTimeConverters.fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpStartDate = _tmp_1
          }
          val _tmpEndDate: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfEndDate)
          }
          val _tmp_3: LocalDate? = DateTimeConverters.fromStringToLocalDate(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpEndDate = _tmp_3
          }
          val _tmpNotifyEnabled: Boolean
          val _tmp_4: Int
          // The flag is read as a long and narrowed to Int before the nonzero test, so 1 becomes
          // true and 0 becomes false.
          _tmp_4 = _stmt.getLong(_columnIndexOfNotifyEnabled).toInt()
          _tmpNotifyEnabled = _tmp_4 != 0
          val _tmpNotifyDaysBefore: Int
          // notify_days_before is read as a long and narrowed with toInt, matching the Int field
          // of Warranty.
          _tmpNotifyDaysBefore = _stmt.getLong(_columnIndexOfNotifyDaysBefore).toInt()
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpIsDelete: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_5 != 0
          val _tmpCreatedAt: LocalDateTime
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfCreatedAt)
          }
          // created_at and updated_at follow the same rule as the dates: NULL or unconvertible
          // text throws instead of producing a Warranty.
          val _tmp_7: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_6)
          if (_tmp_7 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpCreatedAt = _tmp_7
          }
          val _tmpUpdatedAt: LocalDateTime
          val _tmp_8: String?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_8 = null
          } else {
            _tmp_8 = _stmt.getText(_columnIndexOfUpdatedAt)
          }
          val _tmp_9: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_8)
          if (_tmp_9 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpUpdatedAt = _tmp_9
          }
          // Constructor arguments are positional and follow the column order used by the insert
          // adapter.
          _item = Warranty(
            _tmpId,
            _tmpUuid,
            _tmpUserLogin,
            _tmpTitle,
            _tmpCategory,
            _tmpModel,
            _tmpSerialNumber,
            _tmpStore,
            _tmpPrice,
            _tmpStartDate,
            _tmpEndDate,
            _tmpNotifyEnabled,
            _tmpNotifyDaysBefore,
            _tmpNotes,
            _tmpIsDelete,
            _tmpCreatedAt,
            _tmpUpdatedAt,
          )
          _result.add(_item)
        }
        _result
      } finally {
        // Runs on success and on any exception thrown during mapping, so the statement never
        // outlives the call.
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Long, login: String): Warranty? {
    // The id must belong to the given login and must not be soft-deleted. Another user's id, or a
    // row marked by markDeleted, gives null just like an id that does not exist.
    val _sql: String = "SELECT * FROM warranties WHERE id = ? AND user_login = ? AND is_delete = 0 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _argIndex = 2
        // Parameter 1 is the id and 2 the login, in the order they appear in the WHERE clause.
        _stmt.bindText(_argIndex, login)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfSerialNumber: Int = getColumnIndexOrThrow(_stmt, "serial_number")
        val _columnIndexOfStore: Int = getColumnIndexOrThrow(_stmt, "store")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "start_date")
        val _columnIndexOfEndDate: Int = getColumnIndexOrThrow(_stmt, "end_date")
        val _columnIndexOfNotifyEnabled: Int = getColumnIndexOrThrow(_stmt, "notify_enabled")
        val _columnIndexOfNotifyDaysBefore: Int = getColumnIndexOrThrow(_stmt, "notify_days_before")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: Warranty?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpModel: String
          _tmpModel = _stmt.getText(_columnIndexOfModel)
          val _tmpSerialNumber: String
          _tmpSerialNumber = _stmt.getText(_columnIndexOfSerialNumber)
          val _tmpStore: String
          _tmpStore = _stmt.getText(_columnIndexOfStore)
          val _tmpPrice: Double?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          }
          val _tmpStartDate: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStartDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartDate)
          }
          val _tmp_1: LocalDate? = DateTimeConverters.fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpStartDate = _tmp_1
          }
          val _tmpEndDate: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfEndDate)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfEndDate)
          }
          val _tmp_3: LocalDate? = DateTimeConverters.fromStringToLocalDate(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpEndDate = _tmp_3
          }
          val _tmpNotifyEnabled: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfNotifyEnabled).toInt()
          _tmpNotifyEnabled = _tmp_4 != 0
          val _tmpNotifyDaysBefore: Int
          _tmpNotifyDaysBefore = _stmt.getLong(_columnIndexOfNotifyDaysBefore).toInt()
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpIsDelete: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_5 != 0
          val _tmpCreatedAt: LocalDateTime
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmp_7: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_6)
          if (_tmp_7 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpCreatedAt = _tmp_7
          }
          val _tmpUpdatedAt: LocalDateTime
          val _tmp_8: String?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_8 = null
          } else {
            _tmp_8 = _stmt.getText(_columnIndexOfUpdatedAt)
          }
          val _tmp_9: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_8)
          if (_tmp_9 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpUpdatedAt = _tmp_9
          }
          _result = Warranty(
            _tmpId,
            _tmpUuid,
            _tmpUserLogin,
            _tmpTitle,
            _tmpCategory,
            _tmpModel,
            _tmpSerialNumber,
            _tmpStore,
            _tmpPrice,
            _tmpStartDate,
            _tmpEndDate,
            _tmpNotifyEnabled,
            _tmpNotifyDaysBefore,
            _tmpNotes,
            _tmpIsDelete,
            _tmpCreatedAt,
            _tmpUpdatedAt,
          )
        } else {
          // Null tells the caller that nothing visible matched. It is not an error.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Soft delete: the row stays in the table with is_delete = 1 and a fresh updated_at. getActive
   * and getById stop returning it, and restore can bring it back. It runs as a write inside a
   * transaction. If no row matches both id and login, nothing changes and no error is raised.
   */
  public override suspend fun markDeleted(
    id: Long,
    login: String,
    now: LocalDateTime,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE warranties SET is_delete = 1, updated_at = ? WHERE id = ? AND user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // now goes through the same converter used for updated_at on insert, so the stored text
      // format stays the same across writes.
      val _tmp: String? = DateTimeConverters.fromLocalDateTimeToString(now)
      if (_tmp == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmp)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _argIndex = 3
      _stmt.bindText(_argIndex, login)
      // One step runs the UPDATE. The number of changed rows is not read, so callers cannot tell
      // whether a row matched.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reverses markDeleted: sets is_delete back to 0 and stamps updated_at with now, making the row
   * visible to getActive and getById again. The login check stops one user from restoring another
   * user's row.
   */
  public override suspend fun restore(
    id: Long,
    login: String,
    now: LocalDateTime,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE warranties SET is_delete = 0, updated_at = ? WHERE id = ? AND user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: String? = DateTimeConverters.fromLocalDateTimeToString(now)
      if (_tmp == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmp)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _argIndex = 3
      _stmt.bindText(_argIndex, login)
      // As in markDeleted, the UPDATE runs once and an id that matches nothing is silently
      // ignored.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Hard delete of every row for the login, soft-deleted or not. Unlike markDeleted, the rows
   * cannot be restored afterwards.
   */
  public override suspend fun deleteForUser(login: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM warranties WHERE user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, login)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list: the dates are converted by calling DateTimeConverters directly in the
     * bind and read code above.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
