/*
 * Maps Category rows of the categories table to and from SQLite through Room's connection API, one
 * user login at a time. Every method hands its work to performSuspending with the shared database.
 * Writes run as writable work inside a transaction, and reads run read-only without one. Writes go
 * through two adapters built once in init: one inserts or replaces, the other updates by uuid, and
 * both bind the same ten columns in the same order. Reads prepare a statement, bind the arguments
 * and look up column positions by name. They then turn each row into a Category and close the
 * statement in a finally block. Booleans are stored as 0 or 1, and last_date passes through
 * DateTimeConverters as text in both directions.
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
import ru.pritabex.apprageledger.model.entity.Category

/**
 * The NAME_SHADOWING suppression covers the field __db having the same name as the constructor
 * parameter it is set from.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
public class CategoryDao_Impl(
  __db: RoomDatabase,
) : CategoryDao {
  /**
   * This single database handle is shared by every method. Each call gets its connection from it
   * through performSuspending, so no connection is kept between calls.
   */
  private val __db: RoomDatabase
  /**
   * Built once in init and reused by insert and insertAll, it holds the SQL text and the binding
   * of a Category to the ten placeholders.
   */
  private val __insertAdapterOfCategory: EntityInsertAdapter<Category>
  /**
   * Built once in init and used only by update, its binding fills eleven placeholders; the last
   * one is the uuid for the WHERE clause.
   */
  private val __updateAdapterOfCategory: EntityDeleteOrUpdateAdapter<Category>
  init {
    this.__db = __db
    this.__insertAdapterOfCategory = object : EntityInsertAdapter<Category>() {
      // With OR REPLACE, a row that clashes on a primary key or unique constraint is deleted and
      // the new one is written in its place instead of failing. `order` is quoted because ORDER is
      // an SQL keyword. Placeholders 1 to 10 follow this column list and must stay in step with
      // bind below.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `categories` (`uuid`,`user_login`,`name`,`order`,`icon_path`,`is_basic`,`is_delete`,`is_default_income`,`is_default_expense`,`last_date`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Binds by position in the column order of the INSERT, so reordering columns in the SQL
      // means reordering these calls too.
      protected override fun bind(statement: SQLiteStatement, entity: Category) {
        statement.bindText(1, entity.uuid)
        statement.bindText(2, entity.userLogin)
        statement.bindText(3, entity.name)
        statement.bindLong(4, entity.order.toLong())
        statement.bindText(5, entity.iconPath)
        // SQLite has no boolean type, so each flag is written as 1 for true and 0 for false. The
        // read paths below treat any non-zero value as true.
        val _tmp: Int = if (entity.isBasic) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmp_1: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isDefaultIncome) 1 else 0
        statement.bindLong(8, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isDefaultExpense) 1 else 0
        statement.bindLong(9, _tmp_3.toLong())
        // last_date is stored in the converter's text form. If the converter yields null the
        // column gets SQL NULL, and the read paths later reject that with an error because the
        // field is non-null.
        val _tmp_4: String? = DateTimeConverters.fromLocalDateTimeToString(entity.lastDate)
        if (_tmp_4 == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmp_4)
        }
      }
    }
    // handle runs this statement for one entity and returns how many rows it changed.
    this.__updateAdapterOfCategory = object : EntityDeleteOrUpdateAdapter<Category>() {
      // With OR ABORT, a constraint violation undoes this statement and raises an error, which
      // rolls back the transaction opened by update. If no row has the uuid, nothing changes and
      // no error is raised.
      protected override fun createQuery(): String = "UPDATE OR ABORT `categories` SET `uuid` = ?,`user_login` = ?,`name` = ?,`order` = ?,`icon_path` = ?,`is_basic` = ?,`is_delete` = ?,`is_default_income` = ?,`is_default_expense` = ?,`last_date` = ? WHERE `uuid` = ?"

      // Positions 1 to 10 repeat the insert binding exactly; only the eleventh placeholder is
      // extra.
      protected override fun bind(statement: SQLiteStatement, entity: Category) {
        statement.bindText(1, entity.uuid)
        statement.bindText(2, entity.userLogin)
        statement.bindText(3, entity.name)
        statement.bindLong(4, entity.order.toLong())
        statement.bindText(5, entity.iconPath)
        val _tmp: Int = if (entity.isBasic) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmp_1: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isDefaultIncome) 1 else 0
        statement.bindLong(8, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.isDefaultExpense) 1 else 0
        statement.bindLong(9, _tmp_3.toLong())
        val _tmp_4: String? = DateTimeConverters.fromLocalDateTimeToString(entity.lastDate)
        if (_tmp_4 == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmp_4)
        }
        // The uuid is bound a second time, for the WHERE clause. The SET of uuid therefore writes
        // back the same value, and a Category can only update the row that already carries its
        // uuid.
        statement.bindText(11, entity.uuid)
      }
    }
  }

  /**
   * performSuspending(__db, false, true) opens a writable connection inside a transaction, and the
   * caller suspends until the write finishes.
   */
  public override suspend fun insert(category: Category): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCategory.insert(_connection, category)
  }

  /**
   * All rows go in through one transaction, so if any row fails, the rows before it in the list
   * are rolled back too. An empty list writes nothing.
   */
  public override suspend fun insertAll(categories: List<Category>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCategory.insert(_connection, categories)
  }

  /**
   * handle returns how many rows changed, but the count is dropped here, so a caller cannot tell
   * whether the uuid matched anything.
   */
  public override suspend fun update(category: Category): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfCategory.handle(_connection, category)
  }

  /**
   * Lists a login's categories that are not flagged as deleted, in ascending order value. An
   * unknown login gives an empty list.
   */
  public override suspend fun getActiveForUser(login: String): List<Category> {
    // "order" is double-quoted because it is an SQL keyword. Rows with equal order values come
    // back in whatever sequence SQLite picks.
    val _sql: String = "SELECT * FROM categories WHERE user_login = ? AND is_delete = 0 ORDER BY \"order\""
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The try/finally closes the prepared statement on every exit, including when a row fails to
      // convert.
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        // Positions are looked up by name because SELECT * returns columns in table order. A
        // missing column throws here, before any row is read.
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _columnIndexOfIconPath: Int = getColumnIndexOrThrow(_stmt, "icon_path")
        val _columnIndexOfIsBasic: Int = getColumnIndexOrThrow(_stmt, "is_basic")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfIsDefaultIncome: Int = getColumnIndexOrThrow(_stmt, "is_default_income")
        val _columnIndexOfIsDefaultExpense: Int = getColumnIndexOrThrow(_stmt, "is_default_expense")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        // Starts empty, so a login with no matching rows gets an empty list, never null.
        val _result: MutableList<Category> = mutableListOf()
        // Each step moves to the next row and returns false after the last one, which ends the
        // loop.
        while (_stmt.step()) {
          val _item: Category
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpOrder: Int
          // The order column is read as a 64-bit value and narrowed to Int.
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
          val _tmpIconPath: String
          _tmpIconPath = _stmt.getText(_columnIndexOfIconPath)
          val _tmpIsBasic: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsBasic).toInt()
          // Any non-zero stored value counts as true: 1 and 2 both become true, and only 0 becomes
          // false.
          _tmpIsBasic = _tmp != 0
          val _tmpIsDelete: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_1 != 0
          val _tmpIsDefaultIncome: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsDefaultIncome).toInt()
          _tmpIsDefaultIncome = _tmp_2 != 0
          val _tmpIsDefaultExpense: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDefaultExpense).toInt()
          _tmpIsDefaultExpense = _tmp_3 != 0
          val _tmpLastDate: LocalDateTime
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfLastDate)
          }
          // last_date must be non-null. A NULL column, or text the converter turns into null,
          // throws IllegalStateException, and the whole list is lost rather than just that row.
          _tmpLastDate = DateTimeConverters.fromStringToLocalDateTime(_tmp_4)
            ?: error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          // Arguments are passed by position, so they must match the parameter order of Category's
          // constructor.
          _item = Category(_tmpUuid,_tmpUserLogin,_tmpName,_tmpOrder,_tmpIconPath,_tmpIsBasic,_tmpIsDelete,_tmpIsDefaultIncome,_tmpIsDefaultExpense,_tmpLastDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same filter as getActiveForUser but sorts by name instead of order value; the row
   * mapping is the same.
   */
  public override suspend fun getActiveForUserByName(login: String): List<Category> {
    val _sql: String = "SELECT * FROM categories WHERE user_login = ? AND is_delete = 0 ORDER BY name"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _columnIndexOfIconPath: Int = getColumnIndexOrThrow(_stmt, "icon_path")
        val _columnIndexOfIsBasic: Int = getColumnIndexOrThrow(_stmt, "is_basic")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfIsDefaultIncome: Int = getColumnIndexOrThrow(_stmt, "is_default_income")
        val _columnIndexOfIsDefaultExpense: Int = getColumnIndexOrThrow(_stmt, "is_default_expense")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _result: MutableList<Category> = mutableListOf()
        while (_stmt.step()) {
          val _item: Category
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpOrder: Int
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
          val _tmpIconPath: String
          _tmpIconPath = _stmt.getText(_columnIndexOfIconPath)
          val _tmpIsBasic: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsBasic).toInt()
          _tmpIsBasic = _tmp != 0
          val _tmpIsDelete: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_1 != 0
          val _tmpIsDefaultIncome: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsDefaultIncome).toInt()
          _tmpIsDefaultIncome = _tmp_2 != 0
          val _tmpIsDefaultExpense: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDefaultExpense).toInt()
          _tmpIsDefaultExpense = _tmp_3 != 0
          val _tmpLastDate: LocalDateTime
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfLastDate)
          }
          _tmpLastDate = DateTimeConverters.fromStringToLocalDateTime(_tmp_4)
            ?: error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          _item = Category(_tmpUuid,_tmpUserLogin,_tmpName,_tmpOrder,_tmpIconPath,_tmpIsBasic,_tmpIsDelete,_tmpIsDefaultIncome,_tmpIsDefaultExpense,_tmpLastDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlike the active queries, this keeps rows whose is_delete flag is set, so live and deleted
   * categories both appear, sorted by order value.
   */
  public override suspend fun getAllForUser(login: String): List<Category> {
    val _sql: String = "SELECT * FROM categories WHERE user_login = ? ORDER BY \"order\""
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _columnIndexOfIconPath: Int = getColumnIndexOrThrow(_stmt, "icon_path")
        val _columnIndexOfIsBasic: Int = getColumnIndexOrThrow(_stmt, "is_basic")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfIsDefaultIncome: Int = getColumnIndexOrThrow(_stmt, "is_default_income")
        val _columnIndexOfIsDefaultExpense: Int = getColumnIndexOrThrow(_stmt, "is_default_expense")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _result: MutableList<Category> = mutableListOf()
        while (_stmt.step()) {
          val _item: Category
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpOrder: Int
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
          val _tmpIconPath: String
          _tmpIconPath = _stmt.getText(_columnIndexOfIconPath)
          val _tmpIsBasic: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsBasic).toInt()
          _tmpIsBasic = _tmp != 0
          val _tmpIsDelete: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_1 != 0
          val _tmpIsDefaultIncome: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsDefaultIncome).toInt()
          _tmpIsDefaultIncome = _tmp_2 != 0
          val _tmpIsDefaultExpense: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDefaultExpense).toInt()
          _tmpIsDefaultExpense = _tmp_3 != 0
          val _tmpLastDate: LocalDateTime
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfLastDate)
          }
          _tmpLastDate = DateTimeConverters.fromStringToLocalDateTime(_tmp_4)
            ?: error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          _item = Category(_tmpUuid,_tmpUserLogin,_tmpName,_tmpOrder,_tmpIconPath,_tmpIsBasic,_tmpIsDelete,_tmpIsDefaultIncome,_tmpIsDefaultExpense,_tmpLastDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a login's categories, deleted ones included, whose last_date is strictly later than
   * the given time. A row whose last_date equals lastDate is left out.
   */
  public override suspend fun getChangedForUser(login: String, lastDate: LocalDateTime):
      List<Category> {
    val _sql: String = "SELECT * FROM categories WHERE user_login = ? AND last_date > ? ORDER BY \"order\""
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        _argIndex = 2
        // The bound time goes through the same converter as the stored column, so both sides of
        // the > comparison are text in the same form.
        val _tmp: String? = DateTimeConverters.fromLocalDateTimeToString(lastDate)
        // If the converter gives null, the parameter is bound as NULL. A comparison with NULL is
        // never true, so the query then returns no rows.
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _columnIndexOfIconPath: Int = getColumnIndexOrThrow(_stmt, "icon_path")
        val _columnIndexOfIsBasic: Int = getColumnIndexOrThrow(_stmt, "is_basic")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfIsDefaultIncome: Int = getColumnIndexOrThrow(_stmt, "is_default_income")
        val _columnIndexOfIsDefaultExpense: Int = getColumnIndexOrThrow(_stmt, "is_default_expense")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _result: MutableList<Category> = mutableListOf()
        while (_stmt.step()) {
          val _item: Category
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpOrder: Int
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
          val _tmpIconPath: String
          _tmpIconPath = _stmt.getText(_columnIndexOfIconPath)
          val _tmpIsBasic: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBasic).toInt()
          _tmpIsBasic = _tmp_1 != 0
          val _tmpIsDelete: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_2 != 0
          val _tmpIsDefaultIncome: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDefaultIncome).toInt()
          _tmpIsDefaultIncome = _tmp_3 != 0
          val _tmpIsDefaultExpense: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsDefaultExpense).toInt()
          _tmpIsDefaultExpense = _tmp_4 != 0
          val _tmpLastDate: LocalDateTime
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastDate)
          }
          // Here _tmp already holds the bound argument, so the flag holders start at _tmp_1 and
          // the date text is _tmp_5. Keep this shift in mind when editing.
          _tmpLastDate = DateTimeConverters.fromStringToLocalDateTime(_tmp_5)
            ?: error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          _item = Category(_tmpUuid,_tmpUserLogin,_tmpName,_tmpOrder,_tmpIconPath,_tmpIsBasic,_tmpIsDelete,_tmpIsDefaultIncome,_tmpIsDefaultExpense,_tmpLastDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up by uuid alone, with no login filter and no is_delete filter, so a deleted category or
   * another login's category is returned too. Null means no row has the uuid.
   */
  public override suspend fun getByUuid(uuid: String): Category? {
    val _sql: String = "SELECT * FROM categories WHERE uuid = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuid)
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _columnIndexOfIconPath: Int = getColumnIndexOrThrow(_stmt, "icon_path")
        val _columnIndexOfIsBasic: Int = getColumnIndexOrThrow(_stmt, "is_basic")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfIsDefaultIncome: Int = getColumnIndexOrThrow(_stmt, "is_default_income")
        val _columnIndexOfIsDefaultExpense: Int = getColumnIndexOrThrow(_stmt, "is_default_expense")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        // Only the first row is read. If step returns false there is no match and the result is
        // null.
        val _result: Category?
        if (_stmt.step()) {
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpOrder: Int
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
          val _tmpIconPath: String
          _tmpIconPath = _stmt.getText(_columnIndexOfIconPath)
          val _tmpIsBasic: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsBasic).toInt()
          _tmpIsBasic = _tmp != 0
          val _tmpIsDelete: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_1 != 0
          val _tmpIsDefaultIncome: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsDefaultIncome).toInt()
          _tmpIsDefaultIncome = _tmp_2 != 0
          val _tmpIsDefaultExpense: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDefaultExpense).toInt()
          _tmpIsDefaultExpense = _tmp_3 != 0
          val _tmpLastDate: LocalDateTime
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfLastDate)
          }
          _tmpLastDate = DateTimeConverters.fromStringToLocalDateTime(_tmp_4)
            ?: error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          _result = Category(_tmpUuid,_tmpUserLogin,_tmpName,_tmpOrder,_tmpIconPath,_tmpIsBasic,_tmpIsDelete,_tmpIsDefaultIncome,_tmpIsDefaultExpense,_tmpLastDate)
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
   * Returns one non-deleted category of the login with exactly this name, or null. With LIMIT 1,
   * SQLite stops after the first match, so if two active rows share the name, the query does not
   * fix which one comes back.
   */
  public override suspend fun getActiveByName(login: String, name: String): Category? {
    val _sql: String = "SELECT * FROM categories WHERE user_login = ? AND name = ? AND is_delete = 0 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        _argIndex = 2
        _stmt.bindText(_argIndex, name)
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "order")
        val _columnIndexOfIconPath: Int = getColumnIndexOrThrow(_stmt, "icon_path")
        val _columnIndexOfIsBasic: Int = getColumnIndexOrThrow(_stmt, "is_basic")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfIsDefaultIncome: Int = getColumnIndexOrThrow(_stmt, "is_default_income")
        val _columnIndexOfIsDefaultExpense: Int = getColumnIndexOrThrow(_stmt, "is_default_expense")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _result: Category?
        if (_stmt.step()) {
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpOrder: Int
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder).toInt()
          val _tmpIconPath: String
          _tmpIconPath = _stmt.getText(_columnIndexOfIconPath)
          val _tmpIsBasic: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsBasic).toInt()
          _tmpIsBasic = _tmp != 0
          val _tmpIsDelete: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_1 != 0
          val _tmpIsDefaultIncome: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsDefaultIncome).toInt()
          _tmpIsDefaultIncome = _tmp_2 != 0
          val _tmpIsDefaultExpense: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDefaultExpense).toInt()
          _tmpIsDefaultExpense = _tmp_3 != 0
          val _tmpLastDate: LocalDateTime
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfLastDate)
          }
          _tmpLastDate = DateTimeConverters.fromStringToLocalDateTime(_tmp_4)
            ?: error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          _result = Category(_tmpUuid,_tmpUserLogin,_tmpName,_tmpOrder,_tmpIconPath,_tmpIsBasic,_tmpIsDelete,_tmpIsDefaultIncome,_tmpIsDefaultExpense,_tmpLastDate)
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
   * Counts every row for the login, including rows flagged as deleted.
   */
  public override suspend fun countForUser(login: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM categories WHERE user_login = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        val _result: Int
        // COUNT(*) always yields one row, even when nothing matches, so a login with no categories
        // gets 0 from that row. The else branch only guards an empty result set.
        if (_stmt.step()) {
          val _tmp: Int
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

  public override suspend fun getMaxOrder(login: String): Int {
    // MAX over no rows is NULL, and COALESCE turns that into 0. For example, orders 1, 3 and 7
    // give 7, and a login with no categories gives 0. Deleted rows still count toward the maximum.
    val _sql: String = "SELECT COALESCE(MAX(\"order\"), 0) FROM categories WHERE user_login = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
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
   * Removes every row for the login, including rows flagged as deleted, inside a transaction. It
   * does not report how many rows were removed.
   */
  public override suspend fun deleteForUser(login: String): Unit {
    val _sql: String = "DELETE FROM categories WHERE user_login = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        // A DELETE returns no rows, so one step runs the statement to completion.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Renames a category inside cash_flows for one login. Every cash_flows row whose category is
   * oldName and whose account belongs to login gets newName and the given lastDate. The categories
   * table itself is not changed by this statement.
   */
  public override suspend fun renameInCashFlows(
    login: String,
    oldName: String,
    newName: String,
    lastDate: LocalDateTime,
  ): Unit {
    // trimMargin strips the leading whitespace and the | marker from each line. The blank lines
    // and spaces that remain are ignored by SQLite.
    val _sql: String = """
        |
        |        UPDATE cash_flows
        |        SET category = ?, last_date = ?
        |        WHERE category = ?
        |          AND account_id IN (SELECT uuid FROM accounts WHERE user_login = ?)
        |        
        """.trimMargin()
    // Runs in a write transaction, so all matching cash_flows rows are updated together or not at
    // all.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Values are bound in the order their placeholders appear in the SQL: new name, then date,
        // then old name in the WHERE, then login in the subquery. Swapping oldName and newName
        // would rename in the wrong direction.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, newName)
        _argIndex = 2
        val _tmp: String? = DateTimeConverters.fromLocalDateTimeToString(lastDate)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        _argIndex = 3
        _stmt.bindText(_argIndex, oldName)
        _argIndex = 4
        _stmt.bindText(_argIndex, login)
        // One step runs the UPDATE over all matching rows at once. The number of rows changed is
        // not reported.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns no classes, because DateTimeConverters is called directly in this class rather than
     * through a converter instance supplied to the database.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
