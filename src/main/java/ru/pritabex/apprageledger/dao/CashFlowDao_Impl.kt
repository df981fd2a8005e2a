/*
 * Implements CashFlowDao on a Room database over the cash_flows table, with a join to accounts for
 * per-user checks. Whole-row writes go through one upsert adapter built in init, which tries an
 * INSERT and falls back to an UPDATE keyed on uuid. Every other method prepares its own SQL on a
 * connection borrowed through performSuspending, binds arguments by 1-based index, steps, and
 * closes the statement in finally. LocalDate and LocalDateTime values pass to and from the
 * database as text through DateTimeConverters, and booleans pass as 1 or 0. Rows are soft-deleted
 * by flipping is_delete and stamping last_date, most readers keep only is_delete = FALSE, and
 * deleteForUser is the only method that removes rows.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.time.LocalDate
import java.time.LocalDateTime
import kotlin.reflect.KClass
import ru.pritabex.apprageledger.dao.DateTimeConverters.Companion.fromLocalDateTimeToString
import ru.pritabex.apprageledger.dao.DateTimeConverters.Companion.fromLocalDateToString
import ru.pritabex.apprageledger.dao.DateTimeConverters.Companion.fromStringToLocalDate
import ru.pritabex.apprageledger.dao.DateTimeConverters.Companion.fromStringToLocalDateTime
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.query.DaySumRow

/**
 * Holds one RoomDatabase and one upsert adapter, both set once in init. Every suspend method
 * borrows a connection per call, so no other state is kept between calls. The suppression only
 * silences warnings about casts and underscore-prefixed local names.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
class CashFlowDao_Impl(
  __db: RoomDatabase,
) : CashFlowDao {
  /**
   * Source of every connection. Each method passes it to performSuspending, which hands a
   * connection to the lambda for the duration of that call.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by insert and insertAll. Pairing an insert adapter with an
   * update adapter lets a write for an existing uuid become an update instead of failing.
   */
  private val __upsertAdapterOfCashFlow: EntityUpsertAdapter<CashFlow>
  /**
   * Stores the database and builds the adapter. The adapter holds only SQL text and bind logic,
   * and it receives a connection on each upsert call.
   */
  init {
    this.__db = __db
    // The first argument is the INSERT half. Room's upsert adapter runs it first, and when the
    // insert fails on a unique-key conflict it runs the update half below with the same entity.
    this.__upsertAdapterOfCashFlow = EntityUpsertAdapter<CashFlow>(object : EntityInsertAdapter<CashFlow>() {
      // A plain INSERT with no conflict clause, so a duplicate key raises the constraint error
      // that triggers the fallback update. The twelve columns listed here fix the order of the
      // bind indexes used in bind.
      protected override fun createQuery(): String = "INSERT INTO `cash_flows` (`uuid`,`uuid_group`,`date`,`description`,`category`,`units`,`is_complete`,`account_id`,`is_delete`,`remind_on_date`,`last_date`,`transfer_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds indexes 1 to 12 in exactly the column order of createQuery, so adding or reordering
      // a column means changing both together. Non-null fields bind directly, and nullable ones
      // bind SQL NULL when absent.
      protected override fun bind(statement: SQLiteStatement, entity: CashFlow) {
        statement.bindText(1, entity.uuid)
        // uuidGroup is optional. A null here stores NULL, which the group queries below never
        // match, because uuid_group = ? is never true for NULL.
        val _tmpUuidGroup: String? = entity.uuidGroup
        if (_tmpUuidGroup == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpUuidGroup)
        }
        // The converter decides the stored text, and a null result stores NULL. The readers in
        // this class throw on a NULL date, so a row stored that way cannot be loaded back through
        // them.
        val _tmpDate: String? = fromLocalDateToString(entity.date)
        if (_tmpDate == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDate)
        }
        // description, category and accountId are non-null and bind as text with no NULL branch.
        statement.bindText(4, entity.description)
        statement.bindText(5, entity.category)
        // units is an Int widened to Long and stored as an integer. The sum queries below add
        // these stored values.
        statement.bindLong(6, entity.units.toLong())
        // Booleans are stored as 1 or 0. The readers treat any nonzero value as true, and the SQL
        // filters compare against TRUE and FALSE, which SQLite treats as 1 and 0.
        val _tmp: Int = if (entity.isComplete) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindText(8, entity.accountId)
        val _tmp_1: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.remindOnDate) 1 else 0
        statement.bindLong(10, _tmp_2.toLong())
        // last_date follows the same rule as date: NULL is stored when the converter gives null,
        // yet every full-row reader throws on a NULL last_date.
        val _tmpLastDate: String? = fromLocalDateTimeToString(entity.lastDate)
        if (_tmpLastDate == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpLastDate)
        }
        // transferId is optional. The two category sums require transfer_id IS NULL, so only rows
        // stored with NULL here count toward them.
        val _tmpTransferId: String? = entity.transferId
        if (_tmpTransferId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpTransferId)
        }
      }
    }, object : EntityDeleteOrUpdateAdapter<CashFlow>() {
      // The update half of the upsert rewrites every column of the row whose uuid matches. Setting
      // uuid to its own value keeps the statement shaped like the insert. An entity whose uuid
      // matches no row changes nothing.
      protected override fun createQuery(): String = "UPDATE `cash_flows` SET `uuid` = ?,`uuid_group` = ?,`date` = ?,`description` = ?,`category` = ?,`units` = ?,`is_complete` = ?,`account_id` = ?,`is_delete` = ?,`remind_on_date` = ?,`last_date` = ?,`transfer_id` = ? WHERE `uuid` = ?"

      // Uses the same bindings 1 to 12 as the insert, plus the key at 13. Each bind body must stay
      // in step with its own SQL string.
      protected override fun bind(statement: SQLiteStatement, entity: CashFlow) {
        statement.bindText(1, entity.uuid)
        val _tmpUuidGroup: String? = entity.uuidGroup
        if (_tmpUuidGroup == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpUuidGroup)
        }
        val _tmpDate: String? = fromLocalDateToString(entity.date)
        if (_tmpDate == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDate)
        }
        statement.bindText(4, entity.description)
        statement.bindText(5, entity.category)
        statement.bindLong(6, entity.units.toLong())
        val _tmp: Int = if (entity.isComplete) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        statement.bindText(8, entity.accountId)
        val _tmp_1: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.remindOnDate) 1 else 0
        statement.bindLong(10, _tmp_2.toLong())
        val _tmpLastDate: String? = fromLocalDateTimeToString(entity.lastDate)
        if (_tmpLastDate == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpLastDate)
        }
        val _tmpTransferId: String? = entity.transferId
        if (_tmpTransferId == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpTransferId)
        }
        // Index 13 fills the WHERE clause with the same uuid bound at 1, so a row's key never
        // changes through this path.
        statement.bindText(13, entity.uuid)
      }
    })
  }

  /**
   * Upserts one row in a writable transaction, which is what the false, true flags request. The
   * row is inserted when its uuid is new; otherwise every column of the existing row is
   * overwritten rather than the call being rejected.
   */
  public override suspend fun insert(cashFlows: CashFlow): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfCashFlow.upsert(_connection, cashFlows)
  }

  /**
   * Upserts each element in list order inside one transaction. An exception from any element
   * propagates and the transaction does not commit, so earlier elements are not kept. When the
   * list repeats a uuid, the last occurrence's values win. An empty list runs no statement.
   */
  public override suspend fun insertAll(cashFlows: List<CashFlow>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfCashFlow.upsert(_connection, cashFlows)
  }

  /**
   * Loads at most one row by uuid and returns null when none matches. Unlike most readers it does
   * not filter on is_delete, so a soft-deleted row is still returned, with isDelete set to true.
   */
  public override suspend fun getByUuid(uuid: String): CashFlow? {
    val _sql: String = "SELECT * FROM cash_flows WHERE uuid = ? LIMIT 1"
    // The true, false flags request a read-only connection with no transaction. Every reader in
    // this class uses these flags.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Bind indexes are 1-based, and this query has a single placeholder.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuid)
        // SELECT * leaves the column order to the table, so each column is looked up by name once
        // before stepping. A missing column throws here rather than during mapping.
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUuidGroup: Int = getColumnIndexOrThrow(_stmt, "uuid_group")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnits: Int = getColumnIndexOrThrow(_stmt, "units")
        val _columnIndexOfIsComplete: Int = getColumnIndexOrThrow(_stmt, "is_complete")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "account_id")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfRemindOnDate: Int = getColumnIndexOrThrow(_stmt, "remind_on_date")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transfer_id")
        val _result: CashFlow?
        if (_stmt.step()) {
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUuidGroup: String?
          if (_stmt.isNull(_columnIndexOfUuidGroup)) {
            _tmpUuidGroup = null
          } else {
            _tmpUuidGroup = _stmt.getText(_columnIndexOfUuidGroup)
          }
          val _tmpDate: LocalDate?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          // A NULL column and a converter that returns null both produce null here. Either way
          // error throws an IllegalStateException, so the date column must always hold a value the
          // converter turns into a LocalDate.
          val _tmp_1: LocalDate? = fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_1
          }
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnits: Int
          // getLong followed by toInt keeps only the low 32 bits. Values that were written from an
          // Int come back unchanged.
          _tmpUnits = _stmt.getLong(_columnIndexOfUnits).toInt()
          val _tmpIsComplete: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsComplete).toInt()
          // Any nonzero integer reads as true, for example 1 or 2; only 0 reads as false.
          _tmpIsComplete = _tmp_2 != 0
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpIsDelete: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_3 != 0
          val _tmpRemindOnDate: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfRemindOnDate).toInt()
          _tmpRemindOnDate = _tmp_4 != 0
          val _tmpLastDate: LocalDateTime?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastDate)
          }
          // The same non-null rule applies to last_date. A null result throws and aborts the whole
          // query, not just this row.
          val _tmp_6: LocalDateTime? = fromStringToLocalDateTime(_tmp_5)
          if (_tmp_6 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpLastDate = _tmp_6
          }
          val _tmpTransferId: String?
          if (_stmt.isNull(_columnIndexOfTransferId)) {
            _tmpTransferId = null
          } else {
            _tmpTransferId = _stmt.getText(_columnIndexOfTransferId)
          }
          // Arguments are positional and must follow CashFlow's constructor order, which is also
          // the column order the adapters bind.
          _result = CashFlow(_tmpUuid,_tmpUuidGroup,_tmpDate,_tmpDescription,_tmpCategory,_tmpUnits,_tmpIsComplete,_tmpAccountId,_tmpIsDelete,_tmpRemindOnDate,_tmpLastDate,_tmpTransferId)
        } else {
          _result = null
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or a null check
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns every live row that carries this transfer id, and an empty list when none does.
   * Soft-deleted rows are left out.
   */
  public override suspend fun getByTransferId(transferId: String): List<CashFlow> {
    val _sql: String = "SELECT * FROM cash_flows WHERE transfer_id = ? AND is_delete = FALSE"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, transferId)
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUuidGroup: Int = getColumnIndexOrThrow(_stmt, "uuid_group")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnits: Int = getColumnIndexOrThrow(_stmt, "units")
        val _columnIndexOfIsComplete: Int = getColumnIndexOrThrow(_stmt, "is_complete")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "account_id")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfRemindOnDate: Int = getColumnIndexOrThrow(_stmt, "remind_on_date")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transfer_id")
        val _result: MutableList<CashFlow> = mutableListOf()
        // Loops until step returns false, mapping each row the same way getByUuid does. A single
        // row that fails the date or last_date check throws, and no list is returned.
        while (_stmt.step()) {
          val _item: CashFlow
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUuidGroup: String?
          if (_stmt.isNull(_columnIndexOfUuidGroup)) {
            _tmpUuidGroup = null
          } else {
            _tmpUuidGroup = _stmt.getText(_columnIndexOfUuidGroup)
          }
          val _tmpDate: LocalDate?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          val _tmp_1: LocalDate? = fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_1
          }
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnits: Int
          _tmpUnits = _stmt.getLong(_columnIndexOfUnits).toInt()
          val _tmpIsComplete: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsComplete).toInt()
          _tmpIsComplete = _tmp_2 != 0
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpIsDelete: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_3 != 0
          val _tmpRemindOnDate: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfRemindOnDate).toInt()
          _tmpRemindOnDate = _tmp_4 != 0
          val _tmpLastDate: LocalDateTime?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastDate)
          }
          val _tmp_6: LocalDateTime? = fromStringToLocalDateTime(_tmp_5)
          if (_tmp_6 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpLastDate = _tmp_6
          }
          val _tmpTransferId: String?
          if (_stmt.isNull(_columnIndexOfTransferId)) {
            _tmpTransferId = null
          } else {
            _tmpTransferId = _stmt.getText(_columnIndexOfTransferId)
          }
          _item = CashFlow(_tmpUuid,_tmpUuidGroup,_tmpDate,_tmpDescription,_tmpCategory,_tmpUnits,_tmpIsComplete,_tmpAccountId,_tmpIsDelete,_tmpRemindOnDate,_tmpLastDate,_tmpTransferId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Totals units for one account and one category over an inclusive date range. Soft-deleted rows
   * and any row with a transfer id are excluded.
   */
  public override suspend fun getSumUnitsByAccountIdAndCategoryAndDateRange(
    accountId: String,
    category: String,
    fromDate: LocalDate,
    toDate: LocalDate,
  ): Int {
    // COALESCE turns the NULL that SUM returns over no rows into 0. The bounds are compared as
    // text, so they order correctly only if the converter's strings sort in calendar order. For
    // example, rows of 500 and -200 inside the range give 300, and a row dated exactly toDate is
    // included.
    val _sql: String = "SELECT COALESCE(SUM(units), 0) FROM cash_flows WHERE account_id = ? AND category = ? AND date >= ? AND date <= ? AND is_delete = FALSE AND transfer_id IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, category)
        _argIndex = 3
        // If either bound converts to null, NULL is bound. A comparison with NULL matches no row,
        // so the sum is 0.
        val _tmpFromDate: String? = fromLocalDateToString(fromDate)
        if (_tmpFromDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpFromDate)
        }
        _argIndex = 4
        val _tmpToDate: String? = fromLocalDateToString(toDate)
        if (_tmpToDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpToDate)
        }
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 holds the single aggregate. A total outside the Int range keeps only its low
          // 32 bits; for example, 3000000000 becomes -1294967296.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          // Reached only if step finds no row. An aggregate query without GROUP BY always returns
          // one row, so this 0 is only a fallback.
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Works like the range sum but has no lower bound: it totals everything on or before toDate for
   * that account and category, still excluding deleted rows and transfer rows.
   */
  public override suspend fun getSumUnitsByAccountIdAndCategoryAndDateNow(
    accountId: String,
    category: String,
    toDate: LocalDate,
  ): Int {
    val _sql: String = "SELECT COALESCE(SUM(units), 0) FROM cash_flows WHERE account_id = ? AND category = ? AND date <= ? AND is_delete = FALSE AND transfer_id IS NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        _stmt.bindText(_argIndex, category)
        _argIndex = 3
        // The single date is an upper bound only. A null conversion binds NULL, which matches
        // nothing, so the result is 0.
        val _tmpToDate: String? = fromLocalDateToString(toDate)
        if (_tmpToDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpToDate)
        }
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
   * Running total of all live rows on or before date for one account. Unlike the two category sums
   * it keeps transfer rows, so transfers move this balance. For example, rows of 1000 and -300
   * plus a transfer row of -200, all on or before date, give 500.
   */
  public override suspend fun getBalanceUntil(accountId: String, date: LocalDate): Int {
    val _sql: String = "SELECT COALESCE(SUM(units), 0) FROM cash_flows WHERE account_id = ? AND date <= ? AND is_delete = FALSE"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        val _tmpDate: String? = fromLocalDateToString(date)
        if (_tmpDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpDate)
        }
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
   * Per-day totals for one account over an inclusive range, with one DaySumRow for each distinct
   * date that has live rows. Days without rows are absent.
   */
  public override suspend fun getDailySums(
    accountId: String,
    fromDate: LocalDate,
    toDate: LocalDate,
  ): List<DaySumRow> {
    // date, day_units and day_count are selected in that order, which is why the reader uses fixed
    // positions 0, 1 and 2. Transfer rows are included. For example, rows of 100, -40 and -10 on
    // one day give day_units 50 and day_count 3. There is no ORDER BY, so callers cannot rely on
    // the list's order.
    val _sql: String = """
        |
        |        SELECT date,
        |               COALESCE(SUM(units), 0) AS day_units,
        |               COUNT(*) AS day_count
        |        FROM cash_flows
        |        WHERE account_id = ?
        |          AND date >= ?
        |          AND date <= ?
        |          AND is_delete = FALSE
        |        GROUP BY date
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        val _tmpFromDate: String? = fromLocalDateToString(fromDate)
        if (_tmpFromDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpFromDate)
        }
        _argIndex = 3
        val _tmpToDate: String? = fromLocalDateToString(toDate)
        if (_tmpToDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpToDate)
        }
        // These are fixed positions rather than name lookups, because the SELECT above fixes the
        // column list. Reordering that list means changing these three indexes.
        val _columnIndexOfDate: Int = 0
        val _columnIndexOfDayUnits: Int = 1
        val _columnIndexOfDayCount: Int = 2
        val _result: MutableList<DaySumRow> = mutableListOf()
        while (_stmt.step()) {
          val _tmpDate: LocalDate?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          // A grouped date that is NULL, or that the converter turns into null, throws for the
          // whole call.
          val _tmp_1: LocalDate? = fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_1
          }
          val _tmpDayUnits: Int
          _tmpDayUnits = _stmt.getLong(_columnIndexOfDayUnits).toInt()
          val _tmpDayCount: Int
          // day_count is never below 1, because a group exists only when at least one row shares
          // that date.
          _tmpDayCount = _stmt.getLong(_columnIndexOfDayCount).toInt()
          _result.add(DaySumRow(_tmpDate,_tmpDayUnits,_tmpDayCount))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every row of the account, including soft-deleted ones, in no set order. An unknown
   * account gives an empty list.
   */
  public override suspend fun getAllCashFlowsByAccountId(accountId: String): List<CashFlow> {
    val _sql: String = "SELECT * FROM cash_flows WHERE account_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUuidGroup: Int = getColumnIndexOrThrow(_stmt, "uuid_group")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnits: Int = getColumnIndexOrThrow(_stmt, "units")
        val _columnIndexOfIsComplete: Int = getColumnIndexOrThrow(_stmt, "is_complete")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "account_id")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfRemindOnDate: Int = getColumnIndexOrThrow(_stmt, "remind_on_date")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transfer_id")
        val _result: MutableList<CashFlow> = mutableListOf()
        while (_stmt.step()) {
          val _item: CashFlow
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUuidGroup: String?
          if (_stmt.isNull(_columnIndexOfUuidGroup)) {
            _tmpUuidGroup = null
          } else {
            _tmpUuidGroup = _stmt.getText(_columnIndexOfUuidGroup)
          }
          val _tmpDate: LocalDate?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          val _tmp_1: LocalDate? = fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_1
          }
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnits: Int
          _tmpUnits = _stmt.getLong(_columnIndexOfUnits).toInt()
          val _tmpIsComplete: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsComplete).toInt()
          _tmpIsComplete = _tmp_2 != 0
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpIsDelete: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_3 != 0
          val _tmpRemindOnDate: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfRemindOnDate).toInt()
          _tmpRemindOnDate = _tmp_4 != 0
          val _tmpLastDate: LocalDateTime?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastDate)
          }
          val _tmp_6: LocalDateTime? = fromStringToLocalDateTime(_tmp_5)
          if (_tmp_6 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpLastDate = _tmp_6
          }
          val _tmpTransferId: String?
          if (_stmt.isNull(_columnIndexOfTransferId)) {
            _tmpTransferId = null
          } else {
            _tmpTransferId = _stmt.getText(_columnIndexOfTransferId)
          }
          _item = CashFlow(_tmpUuid,_tmpUuidGroup,_tmpDate,_tmpDescription,_tmpCategory,_tmpUnits,_tmpIsComplete,_tmpAccountId,_tmpIsDelete,_tmpRemindOnDate,_tmpLastDate,_tmpTransferId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same as getAllCashFlowsByAccountId, but limited to rows with is_delete = FALSE.
   */
  public override suspend fun getAllCashFlowsByAccountIdAndIsDeleteFalse(accountId: String):
      List<CashFlow> {
    val _sql: String = "SELECT * FROM cash_flows WHERE account_id = ? AND is_delete = FALSE"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUuidGroup: Int = getColumnIndexOrThrow(_stmt, "uuid_group")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnits: Int = getColumnIndexOrThrow(_stmt, "units")
        val _columnIndexOfIsComplete: Int = getColumnIndexOrThrow(_stmt, "is_complete")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "account_id")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfRemindOnDate: Int = getColumnIndexOrThrow(_stmt, "remind_on_date")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transfer_id")
        val _result: MutableList<CashFlow> = mutableListOf()
        while (_stmt.step()) {
          val _item: CashFlow
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUuidGroup: String?
          if (_stmt.isNull(_columnIndexOfUuidGroup)) {
            _tmpUuidGroup = null
          } else {
            _tmpUuidGroup = _stmt.getText(_columnIndexOfUuidGroup)
          }
          val _tmpDate: LocalDate?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          val _tmp_1: LocalDate? = fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_1
          }
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnits: Int
          _tmpUnits = _stmt.getLong(_columnIndexOfUnits).toInt()
          val _tmpIsComplete: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsComplete).toInt()
          _tmpIsComplete = _tmp_2 != 0
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpIsDelete: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_3 != 0
          val _tmpRemindOnDate: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfRemindOnDate).toInt()
          _tmpRemindOnDate = _tmp_4 != 0
          val _tmpLastDate: LocalDateTime?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastDate)
          }
          val _tmp_6: LocalDateTime? = fromStringToLocalDateTime(_tmp_5)
          if (_tmp_6 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpLastDate = _tmp_6
          }
          val _tmpTransferId: String?
          if (_stmt.isNull(_columnIndexOfTransferId)) {
            _tmpTransferId = null
          } else {
            _tmpTransferId = _stmt.getText(_columnIndexOfTransferId)
          }
          _item = CashFlow(_tmpUuid,_tmpUuidGroup,_tmpDate,_tmpDescription,_tmpCategory,_tmpUnits,_tmpIsComplete,_tmpAccountId,_tmpIsDelete,_tmpRemindOnDate,_tmpLastDate,_tmpTransferId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows of the account whose last_date is strictly later than the given instant, deleted
   * or not. Soft-deletes and restores made after that instant are included, because those updates
   * also stamp last_date.
   */
  public override suspend fun getAllCashFlowsByAccountIdAfterDate(accountId: String,
      lastDate: LocalDateTime): List<CashFlow> {
    // last_date > ? is a text comparison, so a row stamped exactly at lastDate is not returned.
    // Correct ordering relies on the converter's strings sorting in time order.
    val _sql: String = "SELECT * FROM cash_flows WHERE account_id = ? AND last_date > ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        val _tmpLastDate: String? = fromLocalDateTimeToString(lastDate)
        if (_tmpLastDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpLastDate)
        }
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUuidGroup: Int = getColumnIndexOrThrow(_stmt, "uuid_group")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnits: Int = getColumnIndexOrThrow(_stmt, "units")
        val _columnIndexOfIsComplete: Int = getColumnIndexOrThrow(_stmt, "is_complete")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "account_id")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfRemindOnDate: Int = getColumnIndexOrThrow(_stmt, "remind_on_date")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transfer_id")
        val _result: MutableList<CashFlow> = mutableListOf()
        while (_stmt.step()) {
          val _item: CashFlow
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUuidGroup: String?
          if (_stmt.isNull(_columnIndexOfUuidGroup)) {
            _tmpUuidGroup = null
          } else {
            _tmpUuidGroup = _stmt.getText(_columnIndexOfUuidGroup)
          }
          val _tmpDate: LocalDate?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          val _tmp_1: LocalDate? = fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_1
          }
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnits: Int
          _tmpUnits = _stmt.getLong(_columnIndexOfUnits).toInt()
          val _tmpIsComplete: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsComplete).toInt()
          _tmpIsComplete = _tmp_2 != 0
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpIsDelete: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_3 != 0
          val _tmpRemindOnDate: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfRemindOnDate).toInt()
          _tmpRemindOnDate = _tmp_4 != 0
          val _tmpLastDate: LocalDateTime?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastDate)
          }
          val _tmp_6: LocalDateTime? = fromStringToLocalDateTime(_tmp_5)
          if (_tmp_6 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpLastDate = _tmp_6
          }
          val _tmpTransferId: String?
          if (_stmt.isNull(_columnIndexOfTransferId)) {
            _tmpTransferId = null
          } else {
            _tmpTransferId = _stmt.getText(_columnIndexOfTransferId)
          }
          _item = CashFlow(_tmpUuid,_tmpUuidGroup,_tmpDate,_tmpDescription,_tmpCategory,_tmpUnits,_tmpIsComplete,_tmpAccountId,_tmpIsDelete,_tmpRemindOnDate,_tmpLastDate,_tmpTransferId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the live rows of one account on exactly one date, in no set order.
   */
  public override suspend fun getAllCashFlowsByAccountIdAndIsDeleteFalseAndDate(
    accountId: String,
    date: LocalDate,
  ): List<CashFlow> {
    val _sql: String =
        "SELECT * FROM cash_flows WHERE account_id = ? AND date = ? AND is_delete = FALSE"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        val _tmpDate: String? = fromLocalDateToString(date)
        if (_tmpDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpDate)
        }
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUuidGroup: Int = getColumnIndexOrThrow(_stmt, "uuid_group")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnits: Int = getColumnIndexOrThrow(_stmt, "units")
        val _columnIndexOfIsComplete: Int = getColumnIndexOrThrow(_stmt, "is_complete")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "account_id")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfRemindOnDate: Int = getColumnIndexOrThrow(_stmt, "remind_on_date")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transfer_id")
        val _result: MutableList<CashFlow> = mutableListOf()
        while (_stmt.step()) {
          val _item: CashFlow
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUuidGroup: String?
          if (_stmt.isNull(_columnIndexOfUuidGroup)) {
            _tmpUuidGroup = null
          } else {
            _tmpUuidGroup = _stmt.getText(_columnIndexOfUuidGroup)
          }
          // _tmpDate_1 avoids a clash with _tmpDate, which already holds the converted argument
          // bound above.
          val _tmpDate_1: LocalDate?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          val _tmp_1: LocalDate? = fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate_1 = _tmp_1
          }
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnits: Int
          _tmpUnits = _stmt.getLong(_columnIndexOfUnits).toInt()
          val _tmpIsComplete: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsComplete).toInt()
          _tmpIsComplete = _tmp_2 != 0
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpIsDelete: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_3 != 0
          val _tmpRemindOnDate: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfRemindOnDate).toInt()
          _tmpRemindOnDate = _tmp_4 != 0
          val _tmpLastDate: LocalDateTime?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastDate)
          }
          val _tmp_6: LocalDateTime? = fromStringToLocalDateTime(_tmp_5)
          if (_tmp_6 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpLastDate = _tmp_6
          }
          val _tmpTransferId: String?
          if (_stmt.isNull(_columnIndexOfTransferId)) {
            _tmpTransferId = null
          } else {
            _tmpTransferId = _stmt.getText(_columnIndexOfTransferId)
          }
          _item = CashFlow(_tmpUuid,_tmpUuidGroup,_tmpDate_1,_tmpDescription,_tmpCategory,_tmpUnits,_tmpIsComplete,_tmpAccountId,_tmpIsDelete,_tmpRemindOnDate,_tmpLastDate,_tmpTransferId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the live rows of one account whose date falls inside the inclusive range, newest date
   * first. Rows that share a date have no defined order among themselves.
   */
  public override suspend fun getAllCashFlowsByAccountIdAndDateRange(
    accountId: String,
    fromDate: LocalDate,
    toDate: LocalDate,
  ): List<CashFlow> {
    val _sql: String = "SELECT * FROM cash_flows WHERE account_id = ? AND date >= ? AND date <= ? AND is_delete = FALSE ORDER BY date DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        val _tmpFromDate: String? = fromLocalDateToString(fromDate)
        if (_tmpFromDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpFromDate)
        }
        _argIndex = 3
        val _tmpToDate: String? = fromLocalDateToString(toDate)
        if (_tmpToDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpToDate)
        }
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUuidGroup: Int = getColumnIndexOrThrow(_stmt, "uuid_group")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnits: Int = getColumnIndexOrThrow(_stmt, "units")
        val _columnIndexOfIsComplete: Int = getColumnIndexOrThrow(_stmt, "is_complete")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "account_id")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfRemindOnDate: Int = getColumnIndexOrThrow(_stmt, "remind_on_date")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transfer_id")
        val _result: MutableList<CashFlow> = mutableListOf()
        while (_stmt.step()) {
          val _item: CashFlow
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUuidGroup: String?
          if (_stmt.isNull(_columnIndexOfUuidGroup)) {
            _tmpUuidGroup = null
          } else {
            _tmpUuidGroup = _stmt.getText(_columnIndexOfUuidGroup)
          }
          val _tmpDate: LocalDate?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          val _tmp_1: LocalDate? = fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_1
          }
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnits: Int
          _tmpUnits = _stmt.getLong(_columnIndexOfUnits).toInt()
          val _tmpIsComplete: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsComplete).toInt()
          _tmpIsComplete = _tmp_2 != 0
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpIsDelete: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_3 != 0
          val _tmpRemindOnDate: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfRemindOnDate).toInt()
          _tmpRemindOnDate = _tmp_4 != 0
          val _tmpLastDate: LocalDateTime?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastDate)
          }
          val _tmp_6: LocalDateTime? = fromStringToLocalDateTime(_tmp_5)
          if (_tmp_6 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpLastDate = _tmp_6
          }
          val _tmpTransferId: String?
          if (_stmt.isNull(_columnIndexOfTransferId)) {
            _tmpTransferId = null
          } else {
            _tmpTransferId = _stmt.getText(_columnIndexOfTransferId)
          }
          _item = CashFlow(_tmpUuid,_tmpUuidGroup,_tmpDate,_tmpDescription,_tmpCategory,_tmpUnits,_tmpIsComplete,_tmpAccountId,_tmpIsDelete,_tmpRemindOnDate,_tmpLastDate,_tmpTransferId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * True when at least one live row of the account falls on date.
   */
  public override suspend fun existsByAccountIdAndDateAndIsDeleteFalse(accountId: String,
      date: LocalDate): Boolean {
    // EXISTS always yields exactly one row holding 0 or 1, so the false branch below is only a
    // fallback.
    val _sql: String =
        "SELECT EXISTS(SELECT 1 FROM cash_flows WHERE account_id = ? AND date = ? AND is_delete = FALSE)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        val _tmpDate: String? = fromLocalDateToString(date)
        if (_tmpDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpDate)
        }
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the raw units of live rows on or before date, one entry per row, in no set order.
   * Summing them gives the same total as getBalanceUntil for the same arguments.
   */
  public override suspend fun getAllUnitsByAccountIdAndIsDeleteFalseAndDateOrBeforeDate(
    accountId: String,
    date: LocalDate,
  ): List<Int> {
    val _sql: String =
        "SELECT units FROM cash_flows WHERE account_id = ? AND date <= ? AND is_delete = FALSE"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, accountId)
        _argIndex = 2
        val _tmpDate: String? = fromLocalDateToString(date)
        if (_tmpDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpDate)
        }
        // The list is empty when the account has no live rows on or before date.
        val _result: MutableList<Int> = mutableListOf()
        while (_stmt.step()) {
          val _item: Int
          // Column 0 is units, the only column selected.
          _item = _stmt.getLong(0).toInt()
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the group's earliest live row, ordered by date ascending. When several rows share the
   * earliest date, which one is returned is not defined.
   */
  public override suspend fun getFirstCashFlowsByGroupId(uuidGroup: String): CashFlow {
    val _sql: String =
        "SELECT * FROM cash_flows WHERE uuid_group = ? AND is_delete = FALSE ORDER BY date LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuidGroup)
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUuidGroup: Int = getColumnIndexOrThrow(_stmt, "uuid_group")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnits: Int = getColumnIndexOrThrow(_stmt, "units")
        val _columnIndexOfIsComplete: Int = getColumnIndexOrThrow(_stmt, "is_complete")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "account_id")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfRemindOnDate: Int = getColumnIndexOrThrow(_stmt, "remind_on_date")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transfer_id")
        // The result type is non-null, so unlike getByUuid an empty result is not turned into
        // null.
        val _result: CashFlow
        if (_stmt.step()) {
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUuidGroup: String?
          if (_stmt.isNull(_columnIndexOfUuidGroup)) {
            _tmpUuidGroup = null
          } else {
            _tmpUuidGroup = _stmt.getText(_columnIndexOfUuidGroup)
          }
          val _tmpDate: LocalDate?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          val _tmp_1: LocalDate? = fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_1
          }
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnits: Int
          _tmpUnits = _stmt.getLong(_columnIndexOfUnits).toInt()
          val _tmpIsComplete: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsComplete).toInt()
          _tmpIsComplete = _tmp_2 != 0
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpIsDelete: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_3 != 0
          val _tmpRemindOnDate: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfRemindOnDate).toInt()
          _tmpRemindOnDate = _tmp_4 != 0
          val _tmpLastDate: LocalDateTime?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastDate)
          }
          val _tmp_6: LocalDateTime? = fromStringToLocalDateTime(_tmp_5)
          if (_tmp_6 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpLastDate = _tmp_6
          }
          val _tmpTransferId: String?
          if (_stmt.isNull(_columnIndexOfTransferId)) {
            _tmpTransferId = null
          } else {
            _tmpTransferId = _stmt.getText(_columnIndexOfTransferId)
          }
          _result = CashFlow(_tmpUuid,_tmpUuidGroup,_tmpDate,_tmpDescription,_tmpCategory,_tmpUnits,_tmpIsComplete,_tmpAccountId,_tmpIsDelete,_tmpRemindOnDate,_tmpLastDate,_tmpTransferId)
        } else {
          // Throws IllegalStateException when the group has no live row, for example after
          // updateDeleteStatusByGroup. Callers must expect this exception rather than a null.
          error("The query result was empty, but expected a single row to return a NON-NULL object of type 'ru.pritabex.apprageledger.model.entity.CashFlow'.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns all live rows of a group, in no set order. An unknown group gives an empty list.
   */
  public override suspend fun getAllCashFlowsByGroupId(uuidGroup: String): List<CashFlow> {
    val _sql: String = "SELECT * FROM cash_flows WHERE uuid_group = ? AND is_delete = FALSE"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuidGroup)
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUuidGroup: Int = getColumnIndexOrThrow(_stmt, "uuid_group")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnits: Int = getColumnIndexOrThrow(_stmt, "units")
        val _columnIndexOfIsComplete: Int = getColumnIndexOrThrow(_stmt, "is_complete")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "account_id")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfRemindOnDate: Int = getColumnIndexOrThrow(_stmt, "remind_on_date")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transfer_id")
        val _result: MutableList<CashFlow> = mutableListOf()
        while (_stmt.step()) {
          val _item: CashFlow
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUuidGroup: String?
          if (_stmt.isNull(_columnIndexOfUuidGroup)) {
            _tmpUuidGroup = null
          } else {
            _tmpUuidGroup = _stmt.getText(_columnIndexOfUuidGroup)
          }
          val _tmpDate: LocalDate?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          val _tmp_1: LocalDate? = fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_1
          }
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnits: Int
          _tmpUnits = _stmt.getLong(_columnIndexOfUnits).toInt()
          val _tmpIsComplete: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsComplete).toInt()
          _tmpIsComplete = _tmp_2 != 0
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpIsDelete: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_3 != 0
          val _tmpRemindOnDate: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfRemindOnDate).toInt()
          _tmpRemindOnDate = _tmp_4 != 0
          val _tmpLastDate: LocalDateTime?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastDate)
          }
          val _tmp_6: LocalDateTime? = fromStringToLocalDateTime(_tmp_5)
          if (_tmp_6 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpLastDate = _tmp_6
          }
          val _tmpTransferId: String?
          if (_stmt.isNull(_columnIndexOfTransferId)) {
            _tmpTransferId = null
          } else {
            _tmpTransferId = _stmt.getText(_columnIndexOfTransferId)
          }
          _item = CashFlow(_tmpUuid,_tmpUuidGroup,_tmpDate,_tmpDescription,_tmpCategory,_tmpUnits,_tmpIsComplete,_tmpAccountId,_tmpIsDelete,_tmpRemindOnDate,_tmpLastDate,_tmpTransferId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the group's live rows dated on or after date, inclusive.
   * updateDeleteStatusByGroupAndDateAndAfterDate marks this same date slice, but it also touches
   * rows that are already deleted.
   */
  public override suspend fun getAllCashFlowsByGroupIdAndDateAndAfterDate(uuidGroup: String,
      date: LocalDate): List<CashFlow> {
    val _sql: String =
        "SELECT * FROM cash_flows WHERE uuid_group = ? AND is_delete = FALSE AND date >= ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuidGroup)
        _argIndex = 2
        val _tmpDate: String? = fromLocalDateToString(date)
        if (_tmpDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpDate)
        }
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUuidGroup: Int = getColumnIndexOrThrow(_stmt, "uuid_group")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfUnits: Int = getColumnIndexOrThrow(_stmt, "units")
        val _columnIndexOfIsComplete: Int = getColumnIndexOrThrow(_stmt, "is_complete")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "account_id")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _columnIndexOfRemindOnDate: Int = getColumnIndexOrThrow(_stmt, "remind_on_date")
        val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
        val _columnIndexOfTransferId: Int = getColumnIndexOrThrow(_stmt, "transfer_id")
        val _result: MutableList<CashFlow> = mutableListOf()
        while (_stmt.step()) {
          val _item: CashFlow
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUuidGroup: String?
          if (_stmt.isNull(_columnIndexOfUuidGroup)) {
            _tmpUuidGroup = null
          } else {
            _tmpUuidGroup = _stmt.getText(_columnIndexOfUuidGroup)
          }
          // _tmpDate_1 keeps the row's date apart from _tmpDate, the converted argument bound
          // above.
          val _tmpDate_1: LocalDate?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          val _tmp_1: LocalDate? = fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate_1 = _tmp_1
          }
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpUnits: Int
          _tmpUnits = _stmt.getLong(_columnIndexOfUnits).toInt()
          val _tmpIsComplete: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsComplete).toInt()
          _tmpIsComplete = _tmp_2 != 0
          val _tmpAccountId: String
          _tmpAccountId = _stmt.getText(_columnIndexOfAccountId)
          val _tmpIsDelete: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_3 != 0
          val _tmpRemindOnDate: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfRemindOnDate).toInt()
          _tmpRemindOnDate = _tmp_4 != 0
          val _tmpLastDate: LocalDateTime?
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfLastDate)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfLastDate)
          }
          val _tmp_6: LocalDateTime? = fromStringToLocalDateTime(_tmp_5)
          if (_tmp_6 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpLastDate = _tmp_6
          }
          val _tmpTransferId: String?
          if (_stmt.isNull(_columnIndexOfTransferId)) {
            _tmpTransferId = null
          } else {
            _tmpTransferId = _stmt.getText(_columnIndexOfTransferId)
          }
          _item = CashFlow(_tmpUuid,_tmpUuidGroup,_tmpDate_1,_tmpDescription,_tmpCategory,_tmpUnits,_tmpIsComplete,_tmpAccountId,_tmpIsDelete,_tmpRemindOnDate,_tmpLastDate,_tmpTransferId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * True when any account has a live, incomplete row on date with remind_on_date set. It does not
   * look at the account or the user.
   */
  public override suspend fun hasRemindersForDate(date: LocalDate): Boolean {
    val _sql: String =
        "SELECT EXISTS(SELECT 1 FROM cash_flows WHERE date = ? AND remind_on_date = TRUE AND is_delete = FALSE AND is_complete = FALSE)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The date is the only placeholder, so it takes index 1. A null conversion binds NULL, and
        // the result is then false.
        val _tmpDate: String? = fromLocalDateToString(date)
        if (_tmpDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpDate)
        }
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Checks one user's accounts through the join accounts.uuid = cash_flows.account_id, skipping
   * deleted accounts. Like hasRemindersForDate it tests remind_on_date, so only a live,
   * incomplete row on that date with the reminder flag set makes the result true.
   */
  public override suspend fun hasRemindersForUser(login: String, date: LocalDate): Boolean {
    val _sql: String = """
        |
        |        SELECT EXISTS(
        |            SELECT 1
        |            FROM cash_flows cf
        |            INNER JOIN accounts a ON a.uuid = cf.account_id
        |            WHERE a.user_login = ?
        |              AND a.is_delete = 0
        |              AND cf.date = ?
        |              AND cf.remind_on_date = TRUE
        |              AND cf.is_delete = FALSE
        |              AND cf.is_complete = FALSE
        |        )
        |        
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // login takes index 1 and the date takes index 2, matching the order of the placeholders
        // in the query text.
        _stmt.bindText(_argIndex, login)
        _argIndex = 2
        val _tmpDate: String? = fromLocalDateToString(date)
        if (_tmpDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpDate)
        }
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The only hard delete in this class. It physically removes every row, live or soft-deleted,
   * whose account belongs to the user. Account rows are not touched, and the subquery finds them
   * through accounts, so this must run while the user's accounts still exist or nothing is
   * deleted.
   */
  public override suspend fun deleteForUser(login: String) {
    val _sql: String = "DELETE FROM cash_flows WHERE account_id IN (SELECT uuid FROM accounts WHERE user_login = ?)"
    // The false, true flags run the write on a writable connection inside a transaction, as every
    // modifying method here does.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        // A single step executes the DELETE. Nothing is read back, so the number of removed rows
        // is not reported.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets is_delete for one row to either value and stamps last_date, the column that
   * getAllCashFlowsByAccountIdAfterDate filters on. An unknown uuid changes nothing and raises no
   * error.
   */
  public override suspend fun updateDeleteStatus(
    uuid: String,
    isDelete: Boolean,
    lastDate: LocalDateTime,
  ) {
    val _sql: String = "UPDATE cash_flows SET is_delete = ?, last_date = ? WHERE uuid = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // isDelete binds as 1 or 0, matching the boolean encoding the adapters use.
        val _tmp: Int = if (isDelete) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        val _tmpLastDate: String? = fromLocalDateTimeToString(lastDate)
        if (_tmpLastDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpLastDate)
        }
        _argIndex = 3
        _stmt.bindText(_argIndex, uuid)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateDeleteStatusByGroup(idGroup: String, lastDate: LocalDateTime) {
    // is_delete is set to the literal true, so this method can only delete, never restore. Rows
    // already deleted in the group get a new last_date as well.
    val _sql: String = "UPDATE cash_flows SET is_delete = true, last_date = ? WHERE uuid_group = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmpLastDate: String? = fromLocalDateTimeToString(lastDate)
        if (_tmpLastDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpLastDate)
        }
        _argIndex = 2
        _stmt.bindText(_argIndex, idGroup)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Soft-deletes the group's rows dated on or after date, inclusive, and earlier rows keep their
   * state. For example, for a group with rows on three consecutive days, calling this with the
   * middle day marks the last two.
   */
  public override suspend fun updateDeleteStatusByGroupAndDateAndAfterDate(
    idGroup: String,
    lastDate: LocalDateTime,
    date: LocalDate,
  ) {
    // The placeholders come in the order last_date, uuid_group, date, which is the order of the
    // binds below.
    val _sql: String =
        "UPDATE cash_flows SET is_delete = true, last_date = ? WHERE uuid_group = ? AND date >= ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmpLastDate: String? = fromLocalDateTimeToString(lastDate)
        if (_tmpLastDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpLastDate)
        }
        _argIndex = 2
        _stmt.bindText(_argIndex, idGroup)
        _argIndex = 3
        val _tmpDate: String? = fromLocalDateToString(date)
        if (_tmpDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpDate)
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Soft-deletes every listed uuid in one statement and stamps them all with the same last_date.
   * Unknown uuids are ignored, and a repeated uuid only repeats a placeholder.
   */
  public override suspend fun updateDeleteStatusByIds(uuids: List<String>, lastDate: LocalDateTime) {
    val _stringBuilder: StringBuilder = StringBuilder()
    // The IN list is built at call time with one placeholder per uuid, so the SQL text changes
    // with the list size. For example, three uuids give IN (?,?,?), with last_date at index 1 and
    // the uuids at indexes 2, 3 and 4.
    _stringBuilder.append("UPDATE cash_flows SET is_delete = true, last_date = ? WHERE uuid IN (")
    val _inputSize: Int = uuids.size
    // An empty list produces IN (), which SQLite accepts and which matches no row. A very long
    // list can exceed SQLite's limit on bound parameters, and prepare then fails.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmpLastDate: String? = fromLocalDateTimeToString(lastDate)
        if (_tmpLastDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpLastDate)
        }
        // Index 1 already holds last_date, so the uuids start at 2 and advance by one per element,
        // in list order.
        _argIndex = 2
        for (_item in uuids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Mirror of updateDeleteStatusByIds that sets is_delete back to false. The same placeholder
   * layout and empty-list behavior apply.
   */
  public override suspend fun restoreDeleteStatusByIds(uuids: List<String>,
      lastDate: LocalDateTime) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("UPDATE cash_flows SET is_delete = false, last_date = ? WHERE uuid IN (")
    val _inputSize: Int = uuids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmpLastDate: String? = fromLocalDateTimeToString(lastDate)
        if (_tmpLastDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpLastDate)
        }
        _argIndex = 2
        for (_item in uuids) {
          _stmt.bindText(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Restores every row carrying this transfer id in one statement and stamps them all with the
   * same last_date.
   */
  public override suspend fun restoreDeleteStatusByTransferId(transferId: String,
      updatedAt: LocalDateTime) {
    val _sql: String = "UPDATE cash_flows SET is_delete = false, last_date = ? WHERE transfer_id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmpLastDate: String? = fromLocalDateTimeToString(updatedAt)
        if (_tmpLastDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpLastDate)
        }
        _argIndex = 2
        _stmt.bindText(_argIndex, transferId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the completion flag and the reminder flag of one row together and stamps last_date. Both
   * flags are written on every call, so a caller must pass the reminder value it wants kept.
   */
  public override suspend fun setCompleted(
    uuid: String,
    completed: Boolean,
    remindOnDate: Boolean,
    lastDate: LocalDateTime,
  ) {
    // trimMargin strips everything up to each | marker, leaving plain SQL. The blank first and
    // last lines do not affect execution.
    val _sql: String = """
        |
        |        UPDATE cash_flows
        |        SET is_complete = ?,
        |            remind_on_date = ?,
        |            last_date = ?
        |        WHERE uuid = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (completed) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        val _tmp_1: Int = if (remindOnDate) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_1.toLong())
        _argIndex = 3
        val _tmpLastDate: String? = fromLocalDateTimeToString(lastDate)
        if (_tmpLastDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpLastDate)
        }
        _argIndex = 4
        _stmt.bindText(_argIndex, uuid)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The same update as setCompleted, applied to every row with this transfer id so that they all
   * change together.
   */
  public override suspend fun setCompletedByTransferId(
    transferId: String,
    completed: Boolean,
    remindOnDate: Boolean,
    lastDate: LocalDateTime,
  ) {
    val _sql: String = """
        |
        |        UPDATE cash_flows
        |        SET is_complete = ?,
        |            remind_on_date = ?,
        |            last_date = ?
        |        WHERE transfer_id = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (completed) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        val _tmp_1: Int = if (remindOnDate) 1 else 0
        _stmt.bindLong(_argIndex, _tmp_1.toLong())
        _argIndex = 3
        val _tmpLastDate: String? = fromLocalDateTimeToString(lastDate)
        if (_tmpLastDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpLastDate)
        }
        _argIndex = 4
        _stmt.bindText(_argIndex, transferId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Overwrites the description of every row sharing a transfer id with one text and stamps
   * last_date. Other fields are left untouched.
   */
  public override suspend fun setTransferDescription(
    transferId: String,
    description: String,
    lastDate: LocalDateTime,
  ) {
    val _sql: String = """
        |
        |        UPDATE cash_flows
        |        SET description = ?,
        |            last_date = ?
        |        WHERE transfer_id = ?
        |        
        """.trimMargin()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, description)
        _argIndex = 2
        val _tmpLastDate: String? = fromLocalDateTimeToString(lastDate)
        if (_tmpLastDate == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmpLastDate)
        }
        _argIndex = 3
        _stmt.bindText(_argIndex, transferId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * getRequiredConverters returns an empty list because the date conversions here call
   * DateTimeConverters' companion functions directly rather than going through a converter
   * instance supplied to the database.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
