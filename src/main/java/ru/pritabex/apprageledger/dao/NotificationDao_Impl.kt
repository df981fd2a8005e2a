/*
 * Maps three SQLite tables, reminders, notification_settings and notification_state, onto
 * Reminder, NotificationSettings and NotificationState objects behind the NotificationDao
 * interface, using Room's driver-level statements. Inserts and full-row updates go through
 * adapters built once in init; the other writes bind their own UPDATE or DELETE statements.
 * performSuspending runs every write as a writable transaction and every read as a read-only call
 * with no transaction. Reads prepare a statement, bind arguments left to right, find column
 * positions by name, then step rows into new objects. Booleans are stored as 0/1 integers, and
 * date-times pass through DateTimeConverters as text in both directions.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.time.LocalDateTime
import kotlin.reflect.KClass
import ru.pritabex.apprageledger.model.entity.NotificationSettings
import ru.pritabex.apprageledger.model.entity.NotificationState
import ru.pritabex.apprageledger.model.entity.Reminder

/**
 * The RoomDatabase passed in is the only shared state. Each method borrows a connection for the
 * length of one call and closes its statement before returning, so no cursor or statement outlives
 * a call. The four adapters are created once and reused by every call.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class NotificationDao_Impl(
  __db: RoomDatabase,
) : NotificationDao {
  /**
   * Source of every connection; each method hands it to performSuspending together with a
   * read-only flag and a transaction flag.
   */
  private val __db: RoomDatabase

  /**
   * Used by both insertReminder and insertAllReminders, so the single and batch paths bind columns
   * the same way.
   */
  private val __insertAdapterOfReminder: EntityInsertAdapter<Reminder>

  /**
   * Upsert adapter for settings; OR REPLACE in its query makes a second save for the same key
   * overwrite the first rather than fail.
   */
  private val __insertAdapterOfNotificationSettings: EntityInsertAdapter<NotificationSettings>

  /**
   * Upsert adapter for the state row, with the same replace semantics as the settings adapter.
   */
  private val __insertAdapterOfNotificationState: EntityInsertAdapter<NotificationState>

  /**
   * Writes every column of a Reminder back to the row with the same id; only updateReminder uses
   * it.
   */
  private val __updateAdapterOfReminder: EntityDeleteOrUpdateAdapter<Reminder>
  /**
   * The adapters are plain objects holding only their SQL and binding code, so building them here
   * costs nothing per call and they carry no state between calls.
   */
  init {
    this.__db = __db
    // Values are bound in the order of the column list: id, uuid, user_login, hour, minute,
    // enabled, last_date, is_delete. Changing one side without the other shifts every value into
    // the wrong column. nullif(?, 0) sends NULL in place of an id of 0, so a Reminder that was
    // never stored (id 0) gets its key chosen by the database rather than the literal 0. OR ABORT
    // makes a conflicting row throw instead of overwriting.
    this.__insertAdapterOfReminder = object : EntityInsertAdapter<Reminder>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `reminders` (`id`,`uuid`,`user_login`,`hour`,`minute`,`enabled`,`last_date`,`is_delete`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Reminder) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.uuid)
        statement.bindText(3, entity.userLogin)
        statement.bindLong(4, entity.hour.toLong())
        statement.bindLong(5, entity.minute.toLong())
        // true is bound as 1 and false as 0; the readers below turn any nonzero stored value back
        // into true.
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        // lastDate is stored as the converter's text. A null result binds SQL NULL, and no reader
        // in this class can turn a NULL last_date back into a Reminder.
        val _tmp_1: String? = DateTimeConverters.fromLocalDateTimeToString(entity.lastDate)
        if (_tmp_1 == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmp_1)
        }
        val _tmp_2: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(8, _tmp_2.toLong())
      }
    }
    // OR REPLACE deletes any row that clashes on a unique or primary key and then inserts the new
    // values. Every column, including defaults_seeded and the three cashback fields, is
    // overwritten by the object passed in; nothing is merged with the old row.
    this.__insertAdapterOfNotificationSettings = object :
        EntityInsertAdapter<NotificationSettings>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `notification_settings` (`user_login`,`enabled`,`defaults_seeded`,`cashback_enabled`,`cashback_hour`,`cashback_minute`,`cashback_day`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NotificationSettings) {
        statement.bindText(1, entity.userLogin)
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        val _tmp_1: Int = if (entity.defaultsSeeded) 1 else 0
        statement.bindLong(3, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.cashbackEnabled) 1 else 0
        statement.bindLong(4, _tmp_2.toLong())
        statement.bindLong(5, entity.cashbackHour.toLong())
        statement.bindLong(6, entity.cashbackMinute.toLong())
        statement.bindLong(7, entity.cashbackDay.toLong())
      }
    }
    // getState reads only the row whose id is 1. A NotificationState saved under any other id is
    // written but never returned by getState.
    this.__insertAdapterOfNotificationState = object :
        EntityInsertAdapter<NotificationState>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `notification_state` (`id`,`active_login`) VALUES (?,?)"

      // id is an Int in the entity but is bound as a 64-bit value. A null activeLogin becomes SQL
      // NULL, and getState reads it back as null.
      protected override fun bind(statement: SQLiteStatement, entity: NotificationState) {
        statement.bindLong(1, entity.id.toLong())
        val _tmpActiveLogin: String? = entity.activeLogin
        if (_tmpActiveLogin == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpActiveLogin)
        }
      }
    }
    // UPDATE OR ABORT sets every column, id included, on the row matched by the trailing WHERE id
    // = ?. A Reminder whose id matches no row changes nothing and raises no error.
    this.__updateAdapterOfReminder = object : EntityDeleteOrUpdateAdapter<Reminder>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `reminders` SET `id` = ?,`uuid` = ?,`user_login` = ?,`hour` = ?,`minute` = ?,`enabled` = ?,`last_date` = ?,`is_delete` = ? WHERE `id` = ?"

      // Parameters 1 to 8 use the same order and conversions as the insert adapter, so both write
      // paths store a Reminder in the same form.
      protected override fun bind(statement: SQLiteStatement, entity: Reminder) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.uuid)
        statement.bindText(3, entity.userLogin)
        statement.bindLong(4, entity.hour.toLong())
        statement.bindLong(5, entity.minute.toLong())
        val _tmp: Int = if (entity.enabled) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmp_1: String? = DateTimeConverters.fromLocalDateTimeToString(entity.lastDate)
        if (_tmp_1 == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmp_1)
        }
        val _tmp_2: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(8, _tmp_2.toLong())
        // The ninth parameter repeats entity.id for the WHERE clause. The row is found by the same
        // id that parameter 1 writes back, so the key itself never changes.
        statement.bindLong(9, entity.id)
      }
    }
  }

  /**
   * Passes isReadOnly = false and inTransaction = true, so this single insert commits on its own.
   * It returns the row id the insert produced. A conflict under OR ABORT throws, and nothing is
   * written.
   */
  public override suspend fun insertReminder(reminder: Reminder): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfReminder.insertAndReturnId(_connection, reminder)
    _result
  }

  /**
   * The whole list is inserted in one transaction. A conflict on any reminder throws, and the
   * transaction is rolled back, so either every row is stored or none is. An empty list writes
   * nothing.
   */
  public override suspend fun insertAllReminders(reminders: List<Reminder>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfReminder.insert(_connection, reminders)
  }

  /**
   * Replaces any existing settings row with the same key in full. setEnabled, setCashbackEnabled
   * and setCashbackTime only change a row that already exists, so this has to run for a login
   * before they have any effect.
   */
  public override suspend fun upsertSettings(settings: NotificationSettings): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNotificationSettings.insert(_connection, settings)
  }

  /**
   * Stores the state row with replace semantics; only id 1 is visible to getState.
   */
  public override suspend fun upsertState(state: NotificationState): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNotificationState.insert(_connection, state)
  }

  /**
   * Finds the row by reminder.id, so the reminder must already have been inserted; an unknown id
   * updates nothing.
   */
  public override suspend fun updateReminder(reminder: Reminder): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfReminder.handle(_connection, reminder)
  }

  /**
   * Returns the user's live reminders in clock order. With rows at 9:30, 8:45 and 8:05 the list
   * comes back as 8:05, 8:45, 9:30. Rows with is_delete = 1 are left out, and an unknown login
   * gives an empty list.
   */
  public override suspend fun getReminders(login: String): List<Reminder> = performSuspending(__db,
      true, false) { _connection ->
    val _sql: String =
        "SELECT * FROM reminders WHERE user_login = ? AND is_delete = 0 ORDER BY hour, minute"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, login)
      // Column positions are looked up by name once, before stepping, so the mapping does not
      // depend on the table's column order. A missing column throws here, before any row is read.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
      val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
      val _columnIndexOfHour: Int = getColumnIndexOrThrow(_stmt, "hour")
      val _columnIndexOfMinute: Int = getColumnIndexOrThrow(_stmt, "minute")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
      val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
      val _result: MutableList<Reminder> = mutableListOf<Reminder>()
      // step() moves to the next row and returns false after the last one, which ends the loop;
      // each row becomes a new Reminder added in query order.
      while (_stmt.step()) {
        val _item: Reminder
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpUuid: String
        _tmpUuid = _stmt.getText(_columnIndexOfUuid)
        val _tmpUserLogin: String
        _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
        val _tmpHour: Int
        _tmpHour = _stmt.getLong(_columnIndexOfHour).toInt()
        val _tmpMinute: Int
        _tmpMinute = _stmt.getLong(_columnIndexOfMinute).toInt()
        val _tmpEnabled: Boolean
        val _tmp: Int
        // The enabled flag comes back as an integer: 0 reads as false, and any other value, not
        // just 1, reads as true.
        _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
        _tmpEnabled = _tmp != 0
        val _tmpLastDate: LocalDateTime
        val _tmp_1: String?
        if (_stmt.isNull(_columnIndexOfLastDate)) {
          _tmp_1 = null
        } else {
          _tmp_1 = _stmt.getText(_columnIndexOfLastDate)
        }
        // A NULL last_date column reaches the converter as null. Whenever the converter returns
        // null, error() throws IllegalStateException and the whole call fails, so one such row
        // stops the entire list from being returned.
        val _tmp_2: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_1)
        if (_tmp_2 == null) {
          error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
        } else {
          _tmpLastDate = _tmp_2
        }
        val _tmpIsDelete: Boolean
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
        _tmpIsDelete = _tmp_3 != 0
        _item = Reminder(_tmpId,_tmpUuid,_tmpUserLogin,_tmpHour,_tmpMinute,_tmpEnabled,_tmpLastDate,_tmpIsDelete)
        _result.add(_item)
      }
      _result
    } finally {
      // Closing in finally releases the statement even when a column lookup, the converter or
      // error() throws.
      _stmt.close()
    }
  }

  /**
   * Unlike getReminders this keeps soft-deleted rows, so it returns tombstones as well as live
   * reminders stamped after lastDate. The test is strict: a row whose last_date equals lastDate is
   * left out. For example, after deleteReminder stamps id 42 at 12:00, a call with 11:00 returns
   * row 42 with isDelete true.
   */
  public override suspend fun getRemindersAfterDate(login: String, lastDate: LocalDateTime):
      List<Reminder> = performSuspending(__db, true, false) { _connection ->
    val _sql: String =
        "SELECT * FROM reminders WHERE user_login = ? AND last_date > ? ORDER BY hour, minute"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, login)
      _argIndex = 2
      // lastDate goes through the same converter as stored values, so the comparison is made on
      // the converter's text. If the conversion yields null, NULL is bound, and last_date > NULL
      // is never true, so the result is empty.
      val _tmp: String? = DateTimeConverters.fromLocalDateTimeToString(lastDate)
      if (_tmp == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmp)
      }
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
      val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
      val _columnIndexOfHour: Int = getColumnIndexOrThrow(_stmt, "hour")
      val _columnIndexOfMinute: Int = getColumnIndexOrThrow(_stmt, "minute")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
      val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
      val _result: MutableList<Reminder> = mutableListOf<Reminder>()
      while (_stmt.step()) {
        val _item: Reminder
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpUuid: String
        _tmpUuid = _stmt.getText(_columnIndexOfUuid)
        val _tmpUserLogin: String
        _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
        val _tmpHour: Int
        _tmpHour = _stmt.getLong(_columnIndexOfHour).toInt()
        val _tmpMinute: Int
        _tmpMinute = _stmt.getLong(_columnIndexOfMinute).toInt()
        val _tmpEnabled: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfEnabled).toInt()
        _tmpEnabled = _tmp_1 != 0
        val _tmpLastDate_1: LocalDateTime
        val _tmp_2: String?
        if (_stmt.isNull(_columnIndexOfLastDate)) {
          _tmp_2 = null
        } else {
          _tmp_2 = _stmt.getText(_columnIndexOfLastDate)
        }
        val _tmp_3: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_2)
        if (_tmp_3 == null) {
          error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
        } else {
          _tmpLastDate_1 = _tmp_3
        }
        val _tmpIsDelete: Boolean
        val _tmp_4: Int
        _tmp_4 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
        _tmpIsDelete = _tmp_4 != 0
        _item = Reminder(_tmpId,_tmpUuid,_tmpUserLogin,_tmpHour,_tmpMinute,_tmpEnabled,_tmpLastDate_1,_tmpIsDelete)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Looks up one reminder by login and uuid, whether soft-deleted or not, and returns null when no
   * row matches. A uuid stored under a different login is not found.
   */
  public override suspend fun getReminderByUuid(login: String, uuid: String): Reminder? =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM reminders WHERE user_login = ? AND uuid = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, login)
      _argIndex = 2
      _stmt.bindText(_argIndex, uuid)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
      val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
      val _columnIndexOfHour: Int = getColumnIndexOrThrow(_stmt, "hour")
      val _columnIndexOfMinute: Int = getColumnIndexOrThrow(_stmt, "minute")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
      val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
      val _result: Reminder?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpUuid: String
        _tmpUuid = _stmt.getText(_columnIndexOfUuid)
        val _tmpUserLogin: String
        _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
        val _tmpHour: Int
        _tmpHour = _stmt.getLong(_columnIndexOfHour).toInt()
        val _tmpMinute: Int
        _tmpMinute = _stmt.getLong(_columnIndexOfMinute).toInt()
        val _tmpEnabled: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
        _tmpEnabled = _tmp != 0
        val _tmpLastDate: LocalDateTime
        val _tmp_1: String?
        if (_stmt.isNull(_columnIndexOfLastDate)) {
          _tmp_1 = null
        } else {
          _tmp_1 = _stmt.getText(_columnIndexOfLastDate)
        }
        val _tmp_2: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_1)
        if (_tmp_2 == null) {
          error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
        } else {
          _tmpLastDate = _tmp_2
        }
        val _tmpIsDelete: Boolean
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
        _tmpIsDelete = _tmp_3 != 0
        _result = Reminder(_tmpId,_tmpUuid,_tmpUserLogin,_tmpHour,_tmpMinute,_tmpEnabled,_tmpLastDate,_tmpIsDelete)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Finds the user's reminder at an exact hour and minute, soft-deleted ones included. If several
   * rows share that time, LIMIT 1 with no ORDER BY returns whichever row the database reads first.
   */
  public override suspend fun getReminderByTime(
    login: String,
    hour: Int,
    minute: Int,
  ): Reminder? = performSuspending(__db, true, false) { _connection ->
    val _sql: String =
        "SELECT * FROM reminders WHERE user_login = ? AND hour = ? AND minute = ? LIMIT 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, login)
      _argIndex = 2
      _stmt.bindLong(_argIndex, hour.toLong())
      _argIndex = 3
      _stmt.bindLong(_argIndex, minute.toLong())
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
      val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
      val _columnIndexOfHour: Int = getColumnIndexOrThrow(_stmt, "hour")
      val _columnIndexOfMinute: Int = getColumnIndexOrThrow(_stmt, "minute")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
      val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
      val _result: Reminder?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpUuid: String
        _tmpUuid = _stmt.getText(_columnIndexOfUuid)
        val _tmpUserLogin: String
        _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
        val _tmpHour: Int
        _tmpHour = _stmt.getLong(_columnIndexOfHour).toInt()
        val _tmpMinute: Int
        _tmpMinute = _stmt.getLong(_columnIndexOfMinute).toInt()
        val _tmpEnabled: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
        _tmpEnabled = _tmp != 0
        val _tmpLastDate: LocalDateTime
        val _tmp_1: String?
        if (_stmt.isNull(_columnIndexOfLastDate)) {
          _tmp_1 = null
        } else {
          _tmp_1 = _stmt.getText(_columnIndexOfLastDate)
        }
        val _tmp_2: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_1)
        if (_tmp_2 == null) {
          error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
        } else {
          _tmpLastDate = _tmp_2
        }
        val _tmpIsDelete: Boolean
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
        _tmpIsDelete = _tmp_3 != 0
        _result = Reminder(_tmpId,_tmpUuid,_tmpUserLogin,_tmpHour,_tmpMinute,_tmpEnabled,_tmpLastDate,_tmpIsDelete)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns every reminder of every user, tombstones included. Rows are grouped by user_login and
   * put in clock order within each user. An empty table gives an empty list.
   */
  public override suspend fun getAllReminders(): List<Reminder> = performSuspending(__db, true,
      false) { _connection ->
    val _sql: String = "SELECT * FROM reminders ORDER BY user_login, hour, minute"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
      val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
      val _columnIndexOfHour: Int = getColumnIndexOrThrow(_stmt, "hour")
      val _columnIndexOfMinute: Int = getColumnIndexOrThrow(_stmt, "minute")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
      val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
      val _result: MutableList<Reminder> = mutableListOf<Reminder>()
      while (_stmt.step()) {
        val _item: Reminder
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpUuid: String
        _tmpUuid = _stmt.getText(_columnIndexOfUuid)
        val _tmpUserLogin: String
        _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
        val _tmpHour: Int
        _tmpHour = _stmt.getLong(_columnIndexOfHour).toInt()
        val _tmpMinute: Int
        _tmpMinute = _stmt.getLong(_columnIndexOfMinute).toInt()
        val _tmpEnabled: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
        _tmpEnabled = _tmp != 0
        val _tmpLastDate: LocalDateTime
        val _tmp_1: String?
        if (_stmt.isNull(_columnIndexOfLastDate)) {
          _tmp_1 = null
        } else {
          _tmp_1 = _stmt.getText(_columnIndexOfLastDate)
        }
        val _tmp_2: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_1)
        if (_tmp_2 == null) {
          error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
        } else {
          _tmpLastDate = _tmp_2
        }
        val _tmpIsDelete: Boolean
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
        _tmpIsDelete = _tmp_3 != 0
        _item = Reminder(_tmpId,_tmpUuid,_tmpUserLogin,_tmpHour,_tmpMinute,_tmpEnabled,_tmpLastDate,_tmpIsDelete)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Looks up by id alone, with no login or is_delete filter, and returns null when no row has this
   * id.
   */
  public override suspend fun getReminder(id: Long): Reminder? = performSuspending(__db, true, false)
      { _connection ->
    val _sql: String = "SELECT * FROM reminders WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
      val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
      val _columnIndexOfHour: Int = getColumnIndexOrThrow(_stmt, "hour")
      val _columnIndexOfMinute: Int = getColumnIndexOrThrow(_stmt, "minute")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
      val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
      val _result: Reminder?
      if (_stmt.step()) {
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        val _tmpUuid: String
        _tmpUuid = _stmt.getText(_columnIndexOfUuid)
        val _tmpUserLogin: String
        _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
        val _tmpHour: Int
        _tmpHour = _stmt.getLong(_columnIndexOfHour).toInt()
        val _tmpMinute: Int
        _tmpMinute = _stmt.getLong(_columnIndexOfMinute).toInt()
        val _tmpEnabled: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
        _tmpEnabled = _tmp != 0
        val _tmpLastDate: LocalDateTime
        val _tmp_1: String?
        if (_stmt.isNull(_columnIndexOfLastDate)) {
          _tmp_1 = null
        } else {
          _tmp_1 = _stmt.getText(_columnIndexOfLastDate)
        }
        val _tmp_2: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_1)
        if (_tmp_2 == null) {
          error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
        } else {
          _tmpLastDate = _tmp_2
        }
        val _tmpIsDelete: Boolean
        val _tmp_3: Int
        _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
        _tmpIsDelete = _tmp_3 != 0
        _result = Reminder(_tmpId,_tmpUuid,_tmpUserLogin,_tmpHour,_tmpMinute,_tmpEnabled,_tmpLastDate,_tmpIsDelete)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Counts only the user's live reminders. COUNT(*) always yields exactly one row, so a login with
   * no reminders gets 0 from the count itself, and the 0 in the else branch is a fallback.
   */
  public override suspend fun countReminders(login: String): Int = performSuspending(__db, true,
      false) { _connection ->
    val _sql: String = "SELECT COUNT(*) FROM reminders WHERE user_login = ? AND is_delete = 0"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, login)
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        // Column 0 is the single COUNT(*) value; it is read as 64-bit and narrowed to Int.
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

  /**
   * Returns the login's settings row. It returns null when upsertSettings has never stored one, or
   * when deleteSettingsForUser has removed it.
   */
  public override suspend fun getSettings(login: String): NotificationSettings? =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM notification_settings WHERE user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, login)
      val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
      val _columnIndexOfEnabled: Int = getColumnIndexOrThrow(_stmt, "enabled")
      val _columnIndexOfDefaultsSeeded: Int = getColumnIndexOrThrow(_stmt, "defaults_seeded")
      val _columnIndexOfCashbackEnabled: Int = getColumnIndexOrThrow(_stmt, "cashback_enabled")
      val _columnIndexOfCashbackHour: Int = getColumnIndexOrThrow(_stmt, "cashback_hour")
      val _columnIndexOfCashbackMinute: Int = getColumnIndexOrThrow(_stmt, "cashback_minute")
      val _columnIndexOfCashbackDay: Int = getColumnIndexOrThrow(_stmt, "cashback_day")
      val _result: NotificationSettings?
      if (_stmt.step()) {
        val _tmpUserLogin: String
        _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
        val _tmpEnabled: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfEnabled).toInt()
        // All three flags, enabled, defaultsSeeded and cashbackEnabled, use the same rule: 0 is
        // false and any nonzero value is true.
        _tmpEnabled = _tmp != 0
        val _tmpDefaultsSeeded: Boolean
        val _tmp_1: Int
        _tmp_1 = _stmt.getLong(_columnIndexOfDefaultsSeeded).toInt()
        _tmpDefaultsSeeded = _tmp_1 != 0
        val _tmpCashbackEnabled: Boolean
        val _tmp_2: Int
        _tmp_2 = _stmt.getLong(_columnIndexOfCashbackEnabled).toInt()
        _tmpCashbackEnabled = _tmp_2 != 0
        val _tmpCashbackHour: Int
        _tmpCashbackHour = _stmt.getLong(_columnIndexOfCashbackHour).toInt()
        val _tmpCashbackMinute: Int
        _tmpCashbackMinute = _stmt.getLong(_columnIndexOfCashbackMinute).toInt()
        val _tmpCashbackDay: Int
        _tmpCashbackDay = _stmt.getLong(_columnIndexOfCashbackDay).toInt()
        _result = NotificationSettings(_tmpUserLogin,_tmpEnabled,_tmpDefaultsSeeded,_tmpCashbackEnabled,_tmpCashbackHour,_tmpCashbackMinute,_tmpCashbackDay)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * The state is a single row with id 1; this returns null until a NotificationState with id 1 has
   * been stored.
   */
  public override suspend fun getState(): NotificationState? = performSuspending(__db, true, false)
      { _connection ->
    val _sql: String = "SELECT * FROM notification_state WHERE id = 1"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfActiveLogin: Int = getColumnIndexOrThrow(_stmt, "active_login")
      val _result: NotificationState?
      if (_stmt.step()) {
        val _tmpId: Int
        _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
        // active_login may be NULL; that case maps to a null activeLogin rather than reaching
        // getText.
        val _tmpActiveLogin: String?
        if (_stmt.isNull(_columnIndexOfActiveLogin)) {
          _tmpActiveLogin = null
        } else {
          _tmpActiveLogin = _stmt.getText(_columnIndexOfActiveLogin)
        }
        _result = NotificationState(_tmpId,_tmpActiveLogin)
      } else {
        _result = null
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Soft delete. It sets is_delete = 1 and stamps last_date with the given time instead of
   * removing the row. After this, getReminders and countReminders no longer see the reminder, but
   * getRemindersAfterDate with an earlier date still returns it until deleteSyncedTombstones
   * removes it. An unknown id changes nothing.
   */
  public override suspend fun deleteReminder(id: Long, lastDate: LocalDateTime): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE reminders SET is_delete = 1, last_date = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: String? = DateTimeConverters.fromLocalDateTimeToString(lastDate)
      if (_tmp == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmp)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      // step() runs the UPDATE; there is no row to read, and the number of affected rows is not
      // checked.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reverses deleteReminder by clearing is_delete. It also stamps last_date, so the restore shows
   * up in getRemindersAfterDate for any earlier date.
   */
  public override suspend fun restoreReminder(id: Long, lastDate: LocalDateTime): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE reminders SET is_delete = 0, last_date = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: String? = DateTimeConverters.fromLocalDateTimeToString(lastDate)
      if (_tmp == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmp)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Changes one reminder's enabled flag and last_date in the same statement, so the toggle is
   * always timestamped. For example, enabled = false binds 0 as the first parameter.
   */
  public override suspend fun setReminderEnabled(
    id: Long,
    enabled: Boolean,
    lastDate: LocalDateTime,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE reminders SET enabled = ?, last_date = ? WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (enabled) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      val _tmp_1: String? = DateTimeConverters.fromLocalDateTimeToString(lastDate)
      if (_tmp_1 == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, _tmp_1)
      }
      _argIndex = 3
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Hard delete by uuid with no login filter, so a matching row of any user is removed, live or
   * soft-deleted.
   */
  public override suspend fun deleteReminderByUuid(uuid: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM reminders WHERE uuid = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, uuid)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Permanently removes this user's soft-deleted rows; live reminders and other users' rows stay.
   * Tombstones removed here no longer appear in getRemindersAfterDate.
   */
  public override suspend fun deleteSyncedTombstones(login: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM reminders WHERE is_delete = 1 AND user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, login)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every reminder of the login, live and soft-deleted alike; other users are untouched.
   */
  public override suspend fun deleteRemindersForUser(login: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM reminders WHERE user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, login)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes the login's settings row; after this getSettings returns null and the set* updates
   * match nothing.
   */
  public override suspend fun deleteSettingsForUser(login: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM notification_settings WHERE user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, login)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Only updates an existing row. With no settings row for the login, nothing happens and no row
   * is created, so upsertSettings must store the row first.
   */
  public override suspend fun setEnabled(login: String, enabled: Boolean): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE notification_settings SET enabled = ? WHERE user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (enabled) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, login)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Follows the same update-only rule as setEnabled but changes only cashback_enabled; every other
   * column keeps its value.
   */
  public override suspend fun setCashbackEnabled(login: String, enabled: Boolean): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE notification_settings SET cashback_enabled = ? WHERE user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (enabled) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, login)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Binding follows the SET clause, day then hour then minute, and the login goes last for the
   * WHERE clause. Values are stored exactly as given, with no range check here.
   */
  public override suspend fun setCashbackTime(
    login: String,
    day: Int,
    hour: Int,
    minute: Int,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE notification_settings SET cashback_day = ?, cashback_hour = ?, cashback_minute = ? WHERE user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, day.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, hour.toLong())
      _argIndex = 3
      _stmt.bindLong(_argIndex, minute.toLong())
      _argIndex = 4
      _stmt.bindText(_argIndex, login)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Moves all reminders, live and deleted, from oldLogin to newLogin. updateReminderLogin,
   * updateSettingsLogin and updateStateLogin each commit in their own transaction. A rename across
   * all three tables therefore needs all three calls and is not atomic as a whole.
   */
  public override suspend fun updateReminderLogin(oldLogin: String, newLogin: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE reminders SET user_login = ? WHERE user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, newLogin)
      _argIndex = 2
      _stmt.bindText(_argIndex, oldLogin)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Renames the settings row from oldLogin to newLogin; nothing changes when oldLogin has no row.
   */
  public override suspend fun updateSettingsLogin(oldLogin: String, newLogin: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE notification_settings SET user_login = ? WHERE user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, newLogin)
      _argIndex = 2
      _stmt.bindText(_argIndex, oldLogin)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Changes active_login only where it equals oldLogin. A NULL active_login never compares equal,
   * so a state with no active login stays as it is.
   */
  public override suspend fun updateStateLogin(oldLogin: String, newLogin: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "UPDATE notification_state SET active_login = ? WHERE active_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, newLogin)
      _argIndex = 2
      _stmt.bindText(_argIndex, oldLogin)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * DateTimeConverters is called statically throughout, so the list is empty and the database does
   * not have to supply any converter instance.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
