/*
 * Stores and reads TrackedSubscription rows in the tracked_subscriptions table for one user login
 * at a time, using the RoomDatabase passed to the constructor. The save method goes through an
 * INSERT OR REPLACE adapter, and the other methods prepare a short SQL statement, bind their
 * parameters, step it and always close it in a finally block. Writes run through performSuspending
 * as writable transactions, and reads run as read-only calls. Dates and timestamps cross the
 * boundary as strings through DateTimeConverters, and booleans as 0/1 integers. Deletion is
 * normally a soft flag, is_delete, that markDeleted sets and restore clears; reads skip flagged
 * rows, while deleteForUser removes rows outright.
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
import ru.pritabex.apprageledger.model.entity.TrackedSubscription

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
class TrackedSubscriptionDao_Impl(
  __db: RoomDatabase,
) : TrackedSubscriptionDao {
  /**
   * Database that every method hands to performSuspending to obtain a connection; assigned once in
   * init.
   */
  private val __db: RoomDatabase

  /**
   * Insert adapter built once in init and reused by every save call; it pairs the insert SQL with
   * the per-entity binding below.
   */
  private val __insertAdapterOfTrackedSubscription: EntityInsertAdapter<TrackedSubscription>
  init {
    this.__db = __db
    this.__insertAdapterOfTrackedSubscription = object : EntityInsertAdapter<TrackedSubscription>()
        {
      // nullif(?, 0) sends an id of 0 as NULL, so SQLite picks a fresh key for the row. A nonzero
      // id is inserted as given, and OR REPLACE first removes any existing row that conflicts on
      // it. For example, saving id 0 adds a new row, while saving id 7 overwrites row 7.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `tracked_subscriptions` (`id`,`uuid`,`user_login`,`title`,`category`,`price`,`period`,`start_date`,`next_payment_date`,`notify_enabled`,`notify_days_before`,`is_active`,`notes`,`is_delete`,`created_at`,`updated_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binding positions 1 to 16 must follow the column list in createQuery exactly; a swap
      // between two text columns would store values in the wrong place without any error.
      protected override fun bind(statement: SQLiteStatement, entity: TrackedSubscription) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.uuid)
        statement.bindText(3, entity.userLogin)
        statement.bindText(4, entity.title)
        statement.bindText(5, entity.category)
        // A missing price is stored as NULL rather than 0, so "no price" stays distinct from a
        // free subscription.
        val _tmpPrice: Double? = entity.price
        if (_tmpPrice == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpPrice)
        }
        statement.bindText(7, entity.period)
        // getActive and getById raise an error when start_date, next_payment_date, created_at or
        // updated_at reads back as NULL. The converter must therefore yield a string for every
        // saved entity, or the row becomes unreadable.
        val _tmp: String? = DateTimeConverters.fromLocalDateToString(entity.startDate)
        if (_tmp == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp)
        }
        val _tmp_1: String? = DateTimeConverters.fromLocalDateToString(entity.nextPaymentDate)
        if (_tmp_1 == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmp_1)
        }
        // Booleans are stored as 1 or 0; readers treat any nonzero value as true.
        val _tmp_2: Int = if (entity.notifyEnabled) 1 else 0
        statement.bindLong(10, _tmp_2.toLong())
        statement.bindLong(11, entity.notifyDaysBefore.toLong())
        val _tmp_3: Int = if (entity.isActive) 1 else 0
        statement.bindLong(12, _tmp_3.toLong())
        statement.bindText(13, entity.notes)
        val _tmp_4: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(14, _tmp_4.toLong())
        val _tmp_5: String? = DateTimeConverters.fromLocalDateTimeToString(entity.createdAt)
        if (_tmp_5 == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmp_5)
        }
        val _tmp_6: String? = DateTimeConverters.fromLocalDateTimeToString(entity.updatedAt)
        if (_tmp_6 == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmp_6)
        }
      }
    }
  }

  /**
   * Runs as a writable transaction and returns the rowid of the inserted row, which is the newly
   * chosen id when the entity's id was 0.
   */
  public override suspend fun save(item: TrackedSubscription): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfTrackedSubscription.insertAndReturnId(_connection, item)
    _result
  }

  /**
   * Lists one user's rows that are not soft-deleted, soonest next payment first. An unknown login
   * yields an empty list rather than null.
   */
  public override suspend fun getActive(login: String): List<TrackedSubscription> {
    // Rows with is_active = 0 are still returned, because only is_delete filters here. Ordering
    // compares next_payment_date as the stored text produced by DateTimeConverters.
    val _sql: String = "SELECT * FROM tracked_subscriptions WHERE user_login = ? AND is_delete = 0 ORDER BY next_payment_date ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        // Column positions are resolved once, before stepping, and reused for every row. Each
        // lookup throws if the result set lacks that column name.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "start_date")
        val _columnIndexOfNextPaymentDate: Int = getColumnIndexOrThrow(_stmt, "next_payment_date")
        val _columnIndexOfNotifyEnabled: Int = getColumnIndexOrThrow(_stmt, "notify_enabled")
        val _columnIndexOfNotifyDaysBefore: Int = getColumnIndexOrThrow(_stmt, "notify_days_before")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: MutableList<TrackedSubscription> = mutableListOf()
        // Each step moves to the next row until none remain; with no matching rows the loop never
        // runs and the empty list is returned.
        while (_stmt.step()) {
          val _item: TrackedSubscription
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
          val _tmpPrice: Double?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          }
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
          val _tmpStartDate: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfStartDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfStartDate)
          }
          // A NULL column, or text the converter turns into null, ends the whole read with an
          // IllegalStateException from error(). One bad row therefore makes the entire list call
          // fail instead of being skipped.
          val _tmp_1: LocalDate? = DateTimeConverters.fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpStartDate = _tmp_1
          }
          val _tmpNextPaymentDate: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfNextPaymentDate)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfNextPaymentDate)
          }
          val _tmp_3: LocalDate? = DateTimeConverters.fromStringToLocalDate(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpNextPaymentDate = _tmp_3
          }
          val _tmpNotifyEnabled: Boolean
          val _tmp_4: Int
          // Any nonzero stored value reads as true, so a stray 2 in notify_enabled still means
          // enabled.
          _tmp_4 = _stmt.getLong(_columnIndexOfNotifyEnabled).toInt()
          _tmpNotifyEnabled = _tmp_4 != 0
          val _tmpNotifyDaysBefore: Int
          // The Long is narrowed with toInt, which keeps only the low 32 bits of a value outside
          // the Int range.
          _tmpNotifyDaysBefore = _stmt.getLong(_columnIndexOfNotifyDaysBefore).toInt()
          val _tmpIsActive: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_5 != 0
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpIsDelete: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_6 != 0
          val _tmpCreatedAt: LocalDateTime
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmp_8: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_7)
          if (_tmp_8 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpCreatedAt = _tmp_8
          }
          val _tmpUpdatedAt: LocalDateTime
          val _tmp_9: String?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_9 = null
          } else {
            _tmp_9 = _stmt.getText(_columnIndexOfUpdatedAt)
          }
          val _tmp_10: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_9)
          if (_tmp_10 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpUpdatedAt = _tmp_10
          }
          // Arguments are positional and must match the order of TrackedSubscription's constructor
          // parameters.
          _item = TrackedSubscription(_tmpId,_tmpUuid,_tmpUserLogin,_tmpTitle,_tmpCategory,_tmpPrice,_tmpPeriod,_tmpStartDate,_tmpNextPaymentDate,_tmpNotifyEnabled,_tmpNotifyDaysBefore,_tmpIsActive,_tmpNotes,_tmpIsDelete,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row only if it belongs to login and is not soft-deleted. Otherwise it returns
   * null, so a caller cannot tell a foreign id from a missing one.
   */
  public override suspend fun getById(id: Long, login: String): TrackedSubscription? {
    val _sql: String = "SELECT * FROM tracked_subscriptions WHERE id = ? AND user_login = ? AND is_delete = 0 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _argIndex = 2
        _stmt.bindText(_argIndex, login)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPeriod: Int = getColumnIndexOrThrow(_stmt, "period")
        val _columnIndexOfStartDate: Int = getColumnIndexOrThrow(_stmt, "start_date")
        val _columnIndexOfNextPaymentDate: Int = getColumnIndexOrThrow(_stmt, "next_payment_date")
        val _columnIndexOfNotifyEnabled: Int = getColumnIndexOrThrow(_stmt, "notify_enabled")
        val _columnIndexOfNotifyDaysBefore: Int = getColumnIndexOrThrow(_stmt, "notify_days_before")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
        val _columnIndexOfNotes: Int = getColumnIndexOrThrow(_stmt, "notes")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updated_at")
        val _result: TrackedSubscription?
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
          val _tmpPrice: Double?
          if (_stmt.isNull(_columnIndexOfPrice)) {
            _tmpPrice = null
          } else {
            _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          }
          val _tmpPeriod: String
          _tmpPeriod = _stmt.getText(_columnIndexOfPeriod)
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
          val _tmpNextPaymentDate: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfNextPaymentDate)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfNextPaymentDate)
          }
          val _tmp_3: LocalDate? = DateTimeConverters.fromStringToLocalDate(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpNextPaymentDate = _tmp_3
          }
          val _tmpNotifyEnabled: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfNotifyEnabled).toInt()
          _tmpNotifyEnabled = _tmp_4 != 0
          val _tmpNotifyDaysBefore: Int
          _tmpNotifyDaysBefore = _stmt.getLong(_columnIndexOfNotifyDaysBefore).toInt()
          val _tmpIsActive: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_5 != 0
          val _tmpNotes: String
          _tmpNotes = _stmt.getText(_columnIndexOfNotes)
          val _tmpIsDelete: Boolean
          val _tmp_6: Int
          _tmp_6 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_6 != 0
          val _tmpCreatedAt: LocalDateTime
          val _tmp_7: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmp_8: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_7)
          if (_tmp_8 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpCreatedAt = _tmp_8
          }
          val _tmpUpdatedAt: LocalDateTime
          val _tmp_9: String?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_9 = null
          } else {
            _tmp_9 = _stmt.getText(_columnIndexOfUpdatedAt)
          }
          val _tmp_10: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_9)
          if (_tmp_10 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpUpdatedAt = _tmp_10
          }
          _result = TrackedSubscription(_tmpId,_tmpUuid,_tmpUserLogin,_tmpTitle,_tmpCategory,_tmpPrice,_tmpPeriod,_tmpStartDate,_tmpNextPaymentDate,_tmpNotifyEnabled,_tmpNotifyDaysBefore,_tmpIsActive,_tmpNotes,_tmpIsDelete,_tmpCreatedAt,_tmpUpdatedAt)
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
   * Soft-deletes one row and stamps updated_at with now; restore undoes it.
   */
  public override suspend fun markDeleted(
    id: Long,
    login: String,
    now: LocalDateTime,
  ) {
    // The WHERE clause ignores is_delete, so repeating the call only refreshes updated_at. An id
    // owned by another login matches nothing and changes nothing, without any error.
    val _sql: String = "UPDATE tracked_subscriptions SET is_delete = 1, updated_at = ? WHERE id = ? AND user_login = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // now goes through the same converter save uses, so the stored format matches what readers
        // parse; a null conversion would bind NULL.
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
        // A single step executes the UPDATE; there is no result to read, and the affected row
        // count is not returned.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun restore(
    id: Long,
    login: String,
    now: LocalDateTime,
  ) {
    // Mirrors markDeleted and clears the flag, so the row shows up again in getActive and getById.
    val _sql: String = "UPDATE tracked_subscriptions SET is_delete = 0, updated_at = ? WHERE id = ? AND user_login = ?"
    return performSuspending(__db, false, true) { _connection ->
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
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Hard-deletes every row for login, including soft-deleted ones, so restore cannot bring them
   * back.
   */
  public override suspend fun deleteForUser(login: String) {
    val _sql: String = "DELETE FROM tracked_subscriptions WHERE user_login = ?"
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
     * Empty, because the date conversions here call DateTimeConverters directly and need no
     * converter instances passed in.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
