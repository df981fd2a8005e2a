/*
 * Stores and reads cashback category rows in the `cashback_categories` table for one user login,
 * converting each row to and from a `CashbackCategory`. Writes go through three prebuilt binding
 * objects (insert, update, upsert) or through hand-bound UPDATE and DELETE statements, and reads
 * map each result row column by column into a new entity. Every call runs inside
 * `performSuspending` on the shared `__db`: reads are read-only without a transaction, and writes
 * are writable inside one. Deletion is usually soft: `markDeleted` and `restore` flip `is_delete`
 * and stamp `last_date`, so `getActive` hides the row while `getChanged` still returns it. Only
 * `deleteForUser` removes rows.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.time.LocalDateTime
import kotlin.reflect.KClass
import ru.pritabex.apprageledger.model.entity.CashbackCategory

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class CashbackCategoryDao_Impl(__db: RoomDatabase) : CashbackCategoryDao {
  /**
   * Database every call runs against; `performSuspending` takes its connection from here.
   */
  private val __db: RoomDatabase

  /**
   * Inserts a row and reports its new id; used only by `insert`.
   */
  private val __insertAdapterOfCashbackCategory: EntityInsertAdapter<CashbackCategory>

  /**
   * Updates the row whose `id` equals the entity's id; used only by `update`.
   */
  private val __updateAdapterOfCashbackCategory: EntityDeleteOrUpdateAdapter<CashbackCategory>

  /**
   * Pairs an insert with an update so `upsertAll` can write both new and existing rows in one
   * call.
   */
  private val __upsertAdapterOfCashbackCategory: EntityUpsertAdapter<CashbackCategory>
  init {
    this.__db = __db
    this.__insertAdapterOfCashbackCategory = object : EntityInsertAdapter<CashbackCategory>() {
      // `nullif(?, 0)` turns an id of 0 into NULL. If `id` is the table's integer primary key,
      // SQLite then picks a fresh key; for example, an entity with id 0 might be stored as 7, and
      // 7 is what `insert` returns. OR ABORT makes a constraint violation throw and undo this
      // statement.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `cashback_categories` (`id`,`uuid`,`user_login`,`bank_key`,`bank_name`,`category`,`percent`,`last_date`,`is_delete`,`is_active`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      // Placeholder positions 1 to 10 follow the column list in the query above, so reordering
      // either one alone would put values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: CashbackCategory) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.uuid)
        statement.bindText(3, entity.userLogin)
        statement.bindText(4, entity.bankKey)
        statement.bindText(5, entity.bankName)
        statement.bindText(6, entity.category)
        statement.bindDouble(7, entity.percent)
        // The date goes through the shared text converter. If the converter yields null, SQL NULL
        // is stored, and every read method in this class later rejects that row.
        val _tmp: String? = DateTimeConverters.fromLocalDateTimeToString(entity.lastDate)
        if (_tmp == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp)
        }
        // Booleans are stored as 0 or 1; the readers treat any nonzero value as true.
        val _tmp_1: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isActive) 1 else 0
        statement.bindLong(10, _tmp_2.toLong())
      }
    }
    this.__updateAdapterOfCashbackCategory = object : EntityDeleteOrUpdateAdapter<CashbackCategory>() {
      // Rewrites every column, `id` included, of the row matched by `id`; an entity whose id
      // matches no row changes nothing.
      protected override fun createQuery(): String = "UPDATE OR ABORT `cashback_categories` SET `id` = ?,`uuid` = ?,`user_login` = ?,`bank_key` = ?,`bank_name` = ?,`category` = ?,`percent` = ?,`last_date` = ?,`is_delete` = ?,`is_active` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CashbackCategory) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.uuid)
        statement.bindText(3, entity.userLogin)
        statement.bindText(4, entity.bankKey)
        statement.bindText(5, entity.bankName)
        statement.bindText(6, entity.category)
        statement.bindDouble(7, entity.percent)
        val _tmp: String? = DateTimeConverters.fromLocalDateTimeToString(entity.lastDate)
        if (_tmp == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp)
        }
        val _tmp_1: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isActive) 1 else 0
        statement.bindLong(10, _tmp_2.toLong())
        // Position 11 feeds the WHERE clause, so the same id is both written and used to find the
        // row.
        statement.bindLong(11, entity.id)
      }
    }
    // Room's upsert adapter tries the insert first and runs the update for the same entity when
    // the insert hits a primary-key or unique conflict.
    this.__upsertAdapterOfCashbackCategory = EntityUpsertAdapter<CashbackCategory>(object : EntityInsertAdapter<CashbackCategory>() {
        // Plain INSERT, without OR ABORT, so the conflict reaches the upsert adapter, which then
        // falls back to the update below.
        protected override fun createQuery(): String = "INSERT INTO `cashback_categories` (`id`,`uuid`,`user_login`,`bank_key`,`bank_name`,`category`,`percent`,`last_date`,`is_delete`,`is_active`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: CashbackCategory) {
          statement.bindLong(1, entity.id)
          statement.bindText(2, entity.uuid)
          statement.bindText(3, entity.userLogin)
          statement.bindText(4, entity.bankKey)
          statement.bindText(5, entity.bankName)
          statement.bindText(6, entity.category)
          statement.bindDouble(7, entity.percent)
          val _tmp: String? = DateTimeConverters.fromLocalDateTimeToString(entity.lastDate)
          if (_tmp == null) {
            statement.bindNull(8)
          } else {
            statement.bindText(8, _tmp)
          }
          val _tmp_1: Int = if (entity.isDelete) 1 else 0
          statement.bindLong(9, _tmp_1.toLong())
          val _tmp_2: Int = if (entity.isActive) 1 else 0
          statement.bindLong(10, _tmp_2.toLong())
        }
      },
        object : EntityDeleteOrUpdateAdapter<CashbackCategory>() {
        // Fallback for conflicting rows, keyed by `id`. A conflict on another unique column still
        // finds no row here unless the ids also match.
        protected override fun createQuery(): String = "UPDATE `cashback_categories` SET `id` = ?,`uuid` = ?,`user_login` = ?,`bank_key` = ?,`bank_name` = ?,`category` = ?,`percent` = ?,`last_date` = ?,`is_delete` = ?,`is_active` = ? WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: CashbackCategory) {
          statement.bindLong(1, entity.id)
          statement.bindText(2, entity.uuid)
          statement.bindText(3, entity.userLogin)
          statement.bindText(4, entity.bankKey)
          statement.bindText(5, entity.bankName)
          statement.bindText(6, entity.category)
          statement.bindDouble(7, entity.percent)
          val _tmp: String? = DateTimeConverters.fromLocalDateTimeToString(entity.lastDate)
          if (_tmp == null) {
            statement.bindNull(8)
          } else {
            statement.bindText(8, _tmp)
          }
          val _tmp_1: Int = if (entity.isDelete) 1 else 0
          statement.bindLong(9, _tmp_1.toLong())
          val _tmp_2: Int = if (entity.isActive) 1 else 0
          statement.bindLong(10, _tmp_2.toLong())
          statement.bindLong(11, entity.id)
        }
      }
      )
  }

  /**
   * Runs writable and inside a transaction (`false, true`); returns the row id SQLite reports for
   * the inserted row.
   */
  public override suspend fun insert(item: CashbackCategory): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCashbackCategory.insertAndReturnId(_connection, item)
    _result
  }

  /**
   * The result from `handle` is dropped, so callers cannot tell whether any row matched.
   */
  public override suspend fun update(item: CashbackCategory): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCashbackCategory.handle(_connection, item)
  }

  /**
   * All items go through one transaction, so an exception from any item rolls back the items
   * written before it. An empty list writes nothing.
   */
  public override suspend fun upsertAll(items: List<CashbackCategory>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfCashbackCategory.upsert(_connection, items)
  }

  public override suspend fun getActive(login: String): List<CashbackCategory> {
    // Soft-deleted rows are skipped. Active rows (`is_active` 1) come first, then rows are sorted
    // by category and bank name ignoring case, so "atm" sorts before "Bank", although a plain
    // binary sort would put "Bank" first.
    val _sql: String = "SELECT * FROM cashback_categories WHERE user_login = ? AND is_delete = 0 ORDER BY is_active DESC, category COLLATE NOCASE, bank_name COLLATE NOCASE"
    // Read-only and without a transaction (`true, false`).
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        // Columns are looked up by name on the `SELECT *` result, so a missing column throws
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfBankKey: Int = getColumnIndexOrThrow(_stmt, "bank_key")
        val _columnIndexOfBankName: Int = getColumnIndexOrThrow(_stmt, "bank_name")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPercent: Int = getColumnIndexOrThrow(_stmt, "percent")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
        // With no matching rows the loop never runs and an empty list is returned, not null.
        val _result: MutableList<CashbackCategory> = mutableListOf<CashbackCategory>()
        while (_stmt.step()) {
          val _item: CashbackCategory
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpBankKey: String
          _tmpBankKey = _stmt.getText(_columnIndexOfBankKey)
          val _tmpBankName: String
          _tmpBankName = _stmt.getText(_columnIndexOfBankName)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPercent: Double
          _tmpPercent = _stmt.getDouble(_columnIndexOfPercent)
          val _tmpLastDate: LocalDateTime
          // The nullable text goes to the converter, and a null result then stops the whole read
          // with an IllegalStateException, so one row without a date makes `getActive` fail for
          // all rows.
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfLastDate)
          }
          val _tmp_1: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpLastDate = _tmp_1
          }
          val _tmpIsDelete: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          // Any nonzero stored value means true, so 2 reads as deleted just like 1.
          _tmpIsDelete = _tmp_2 != 0
          val _tmpIsActive: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_3 != 0
          _item = CashbackCategory(_tmpId,_tmpUuid,_tmpUserLogin,_tmpBankKey,_tmpBankName,_tmpCategory,_tmpPercent,_tmpLastDate,_tmpIsDelete,_tmpIsActive)
          _result.add(_item)
        }
        _result
      } finally {
        // Runs whether mapping succeeds or throws, so the prepared statement is always released.
        _stmt.close()
      }
    }
  }

  public override suspend fun getByUuid(uuid: String, login: String): CashbackCategory? {
    // Includes soft-deleted rows, so a caller can find a deleted category by uuid. Both uuid and
    // login must match, and LIMIT 1 keeps only the first match if several exist.
    val _sql: String = "SELECT * FROM cashback_categories WHERE uuid = ? AND user_login = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuid)
        _argIndex = 2
        _stmt.bindText(_argIndex, login)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfBankKey: Int = getColumnIndexOrThrow(_stmt, "bank_key")
        val _columnIndexOfBankName: Int = getColumnIndexOrThrow(_stmt, "bank_name")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPercent: Int = getColumnIndexOrThrow(_stmt, "percent")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
        val _result: CashbackCategory?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpBankKey: String
          _tmpBankKey = _stmt.getText(_columnIndexOfBankKey)
          val _tmpBankName: String
          _tmpBankName = _stmt.getText(_columnIndexOfBankName)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPercent: Double
          _tmpPercent = _stmt.getDouble(_columnIndexOfPercent)
          val _tmpLastDate: LocalDateTime
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfLastDate)
          }
          val _tmp_1: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpLastDate = _tmp_1
          }
          val _tmpIsDelete: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_2 != 0
          val _tmpIsActive: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_3 != 0
          _result = CashbackCategory(_tmpId,_tmpUuid,_tmpUserLogin,_tmpBankKey,_tmpBankName,_tmpCategory,_tmpPercent,_tmpLastDate,_tmpIsDelete,_tmpIsActive)
        } else {
          // No matching row gives null. A row with a null date throws instead of returning null.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getChanged(login: String, fromDate: LocalDateTime): List<CashbackCategory> {
    // Returns deleted and inactive rows too, so soft deletions and toggles show up as changes. The
    // comparison runs on the stored date text, so the result is chronological only if the
    // converter's text sorts in time order. The bound is strict, so a row stamped exactly at
    // `fromDate` is left out.
    val _sql: String = "SELECT * FROM cashback_categories WHERE user_login = ? AND last_date > ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        _argIndex = 2
        // If the converter turns `fromDate` into null, the parameter is bound as NULL, and
        // `last_date > NULL` matches no row, so an empty list comes back.
        val _tmp: String? = DateTimeConverters.fromLocalDateTimeToString(fromDate)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfBankKey: Int = getColumnIndexOrThrow(_stmt, "bank_key")
        val _columnIndexOfBankName: Int = getColumnIndexOrThrow(_stmt, "bank_name")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfPercent: Int = getColumnIndexOrThrow(_stmt, "percent")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "is_active")
        val _result: MutableList<CashbackCategory> = mutableListOf<CashbackCategory>()
        while (_stmt.step()) {
          val _item: CashbackCategory
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpBankKey: String
          _tmpBankKey = _stmt.getText(_columnIndexOfBankKey)
          val _tmpBankName: String
          _tmpBankName = _stmt.getText(_columnIndexOfBankName)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpPercent: Double
          _tmpPercent = _stmt.getDouble(_columnIndexOfPercent)
          val _tmpLastDate: LocalDateTime
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfLastDate)
          }
          // Same rule as the other readers: a stored NULL date aborts the whole list with an
          // exception.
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
          val _tmpIsActive: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp_4 != 0
          _item = CashbackCategory(_tmpId,_tmpUuid,_tmpUserLogin,_tmpBankKey,_tmpBankName,_tmpCategory,_tmpPercent,_tmpLastDate,_tmpIsDelete,_tmpIsActive)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markDeleted(
    id: Long,
    login: String,
    lastDate: LocalDateTime,
  ) {
    // Soft delete: the row stays and only drops out of `getActive`. Stamping `last_date` makes
    // `getChanged` pick it up later. Requiring both id and login keeps one user from changing
    // another user's row by id.
    val _sql: String = "UPDATE cashback_categories SET is_delete = 1, last_date = ? WHERE id = ? AND user_login = ?"
    return performSuspending(__db, false, true) { _connection ->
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
        _argIndex = 3
        _stmt.bindText(_argIndex, login)
        // One `step` runs the UPDATE. The number of changed rows is not read, so an unknown id or
        // wrong login silently changes nothing.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun setActive(
    id: Long,
    login: String,
    active: Boolean,
    lastDate: LocalDateTime,
  ) {
    // Changes only the active flag and the change stamp. A soft-deleted row can also be toggled,
    // but it stays hidden from `getActive`.
    val _sql: String = "UPDATE cashback_categories SET is_active = ?, last_date = ? WHERE id = ? AND user_login = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The flag is bound as 0 or 1, matching the encoding the entity binders use.
        val _tmp: Int = if (active) 1 else 0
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
        _argIndex = 4
        _stmt.bindText(_argIndex, login)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun restore(
    id: Long,
    login: String,
    lastDate: LocalDateTime,
  ) {
    // Reverses `markDeleted` and stamps `last_date` again, so a later `getChanged` reports the
    // restore as a new change.
    val _sql: String = "UPDATE cashback_categories SET is_delete = 0, last_date = ? WHERE id = ? AND user_login = ?"
    return performSuspending(__db, false, true) { _connection ->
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
        _argIndex = 3
        _stmt.bindText(_argIndex, login)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteForUser(login: String) {
    // Hard delete of every row for the login, deleted or not. The rows leave no trace, so
    // `getChanged` cannot report them.
    val _sql: String = "DELETE FROM cashback_categories WHERE user_login = ?"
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
     * The list is empty because `DateTimeConverters` is called directly as an object, so no
     * converter instance has to be supplied when this class is built.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
