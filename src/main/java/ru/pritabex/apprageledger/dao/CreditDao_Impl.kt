package ru.pritabex.apprageledger.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import java.time.LocalDate
import java.time.LocalDateTime
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import ru.pritabex.apprageledger.model.entity.Credit
import ru.pritabex.apprageledger.model.entity.CreditEarlyRepayment
import ru.pritabex.apprageledger.model.entity.CreditPaymentOverride

@Suppress("UNCHECKED_CAST", "LocalVariableName")
@Generated("androidx.room.RoomProcessor")
public class CreditDao_Impl(
  __db: RoomDatabase,
) : CreditDao {
  private val db: RoomDatabase

  private val __insertAdapterOfCredit: EntityInsertAdapter<Credit>

  private val __insertAdapterOfCreditEarlyRepayment: EntityInsertAdapter<CreditEarlyRepayment>

  private val __insertAdapterOfCreditPaymentOverride: EntityInsertAdapter<CreditPaymentOverride>

  private val __updateAdapterOfCredit: EntityDeleteOrUpdateAdapter<Credit>

  private val __updateAdapterOfCreditEarlyRepayment: EntityDeleteOrUpdateAdapter<CreditEarlyRepayment>
  init {
    this.db = __db
    this.__insertAdapterOfCredit = object : EntityInsertAdapter<Credit>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `credits` (`id`,`uuid`,`user_login`,`type`,`title`,`bank_key`,`bank_name`,`principal`,`rate`,`term_months`,`monthly_payment`,`issue_date`,`first_payment_date`,`payment_day`,`notify_enabled`,`notify_days_before`,`notify_hour`,`sort_order`,`created_at`,`is_delete`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Credit) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.uuid)
        statement.bindText(3, entity.userLogin)
        statement.bindText(4, entity.type)
        statement.bindText(5, entity.title)
        statement.bindText(6, entity.bankKey)
        statement.bindText(7, entity.bankName)
        statement.bindDouble(8, entity.principal)
        statement.bindDouble(9, entity.rate)
        statement.bindLong(10, entity.termMonths.toLong())
        statement.bindDouble(11, entity.monthlyPayment)
        val _tmp: String? = DateTimeConverters.fromLocalDateToString(entity.issueDate)
        if (_tmp == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmp)
        }
        val _tmp_1: String? = DateTimeConverters.fromLocalDateToString(entity.firstPaymentDate)
        if (_tmp_1 == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmp_1)
        }
        statement.bindLong(14, entity.paymentDay.toLong())
        val _tmp_2: Int = if (entity.notifyEnabled) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        statement.bindLong(16, entity.notifyDaysBefore.toLong())
        statement.bindLong(17, entity.notifyHour.toLong())
        statement.bindLong(18, entity.sortOrder.toLong())
        val _tmp_3: String? = DateTimeConverters.fromLocalDateTimeToString(entity.createdAt)
        if (_tmp_3 == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmp_3)
        }
        val _tmp_4: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(20, _tmp_4.toLong())
      }
    }
    this.__insertAdapterOfCreditEarlyRepayment = object :
        EntityInsertAdapter<CreditEarlyRepayment>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `credit_early_repayments` (`id`,`uuid`,`user_login`,`credit_uuid`,`date`,`amount`,`mode`,`created_at`,`is_delete`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CreditEarlyRepayment) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.uuid)
        statement.bindText(3, entity.userLogin)
        statement.bindText(4, entity.creditUuid)
        val _tmp: String? = DateTimeConverters.fromLocalDateToString(entity.date)
        if (_tmp == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp)
        }
        statement.bindDouble(6, entity.amount)
        statement.bindText(7, entity.mode)
        val _tmp_1: String? = DateTimeConverters.fromLocalDateTimeToString(entity.createdAt)
        if (_tmp_1 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_1)
        }
        val _tmp_2: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(9, _tmp_2.toLong())
      }
    }
    this.__insertAdapterOfCreditPaymentOverride = object :
        EntityInsertAdapter<CreditPaymentOverride>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `credit_payment_overrides` (`id`,`user_login`,`credit_uuid`,`payment_date`,`interest`,`principal`,`is_delete`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: CreditPaymentOverride) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userLogin)
        statement.bindText(3, entity.creditUuid)
        val _tmp: String? = DateTimeConverters.fromLocalDateToString(entity.date)
        if (_tmp == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmp)
        }
        statement.bindDouble(5, entity.interest)
        statement.bindDouble(6, entity.principal)
        val _tmp_1: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
      }
    }
    this.__updateAdapterOfCredit = object : EntityDeleteOrUpdateAdapter<Credit>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `credits` SET `id` = ?,`uuid` = ?,`user_login` = ?,`type` = ?,`title` = ?,`bank_key` = ?,`bank_name` = ?,`principal` = ?,`rate` = ?,`term_months` = ?,`monthly_payment` = ?,`issue_date` = ?,`first_payment_date` = ?,`payment_day` = ?,`notify_enabled` = ?,`notify_days_before` = ?,`notify_hour` = ?,`sort_order` = ?,`created_at` = ?,`is_delete` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Credit) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.uuid)
        statement.bindText(3, entity.userLogin)
        statement.bindText(4, entity.type)
        statement.bindText(5, entity.title)
        statement.bindText(6, entity.bankKey)
        statement.bindText(7, entity.bankName)
        statement.bindDouble(8, entity.principal)
        statement.bindDouble(9, entity.rate)
        statement.bindLong(10, entity.termMonths.toLong())
        statement.bindDouble(11, entity.monthlyPayment)
        val _tmp: String? = DateTimeConverters.fromLocalDateToString(entity.issueDate)
        if (_tmp == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmp)
        }
        val _tmp_1: String? = DateTimeConverters.fromLocalDateToString(entity.firstPaymentDate)
        if (_tmp_1 == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmp_1)
        }
        statement.bindLong(14, entity.paymentDay.toLong())
        val _tmp_2: Int = if (entity.notifyEnabled) 1 else 0
        statement.bindLong(15, _tmp_2.toLong())
        statement.bindLong(16, entity.notifyDaysBefore.toLong())
        statement.bindLong(17, entity.notifyHour.toLong())
        statement.bindLong(18, entity.sortOrder.toLong())
        val _tmp_3: String? = DateTimeConverters.fromLocalDateTimeToString(entity.createdAt)
        if (_tmp_3 == null) {
          statement.bindNull(19)
        } else {
          statement.bindText(19, _tmp_3)
        }
        val _tmp_4: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(20, _tmp_4.toLong())
        statement.bindLong(21, entity.id)
      }
    }
    this.__updateAdapterOfCreditEarlyRepayment = object :
        EntityDeleteOrUpdateAdapter<CreditEarlyRepayment>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `credit_early_repayments` SET `id` = ?,`uuid` = ?,`user_login` = ?,`credit_uuid` = ?,`date` = ?,`amount` = ?,`mode` = ?,`created_at` = ?,`is_delete` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CreditEarlyRepayment) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.uuid)
        statement.bindText(3, entity.userLogin)
        statement.bindText(4, entity.creditUuid)
        val _tmp: String? = DateTimeConverters.fromLocalDateToString(entity.date)
        if (_tmp == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmp)
        }
        statement.bindDouble(6, entity.amount)
        statement.bindText(7, entity.mode)
        val _tmp_1: String? = DateTimeConverters.fromLocalDateTimeToString(entity.createdAt)
        if (_tmp_1 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmp_1)
        }
        val _tmp_2: Int = if (entity.isDelete) 1 else 0
        statement.bindLong(9, _tmp_2.toLong())
        statement.bindLong(10, entity.id)
      }
    }
  }

  public override suspend fun insert(item: Credit): Long = performSuspending(db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCredit.insertAndReturnId(_connection, item)
    _result
  }

  public override suspend fun insertEarly(item: CreditEarlyRepayment): Long =
      performSuspending(db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCreditEarlyRepayment.insertAndReturnId(_connection, item)
    _result
  }

  public override suspend fun savePaymentOverride(item: CreditPaymentOverride): Long =
      performSuspending(db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfCreditPaymentOverride.insertAndReturnId(_connection, item)
    _result
  }

  public override suspend fun update(item: Credit): Unit = performSuspending(db, false, true) {
      _connection ->
    __updateAdapterOfCredit.handle(_connection, item)
  }

  public override suspend fun updateEarly(item: CreditEarlyRepayment): Unit =
      performSuspending(db, false, true) { _connection ->
    __updateAdapterOfCreditEarlyRepayment.handle(_connection, item)
  }

  public override suspend fun getActive(login: String): List<Credit> {
    val _sql: String = "SELECT * FROM credits WHERE user_login = ? AND is_delete = 0 ORDER BY sort_order, id"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfBankKey: Int = getColumnIndexOrThrow(_stmt, "bank_key")
        val _columnIndexOfBankName: Int = getColumnIndexOrThrow(_stmt, "bank_name")
        val _columnIndexOfPrincipal: Int = getColumnIndexOrThrow(_stmt, "principal")
        val _columnIndexOfRate: Int = getColumnIndexOrThrow(_stmt, "rate")
        val _columnIndexOfTermMonths: Int = getColumnIndexOrThrow(_stmt, "term_months")
        val _columnIndexOfMonthlyPayment: Int = getColumnIndexOrThrow(_stmt, "monthly_payment")
        val _columnIndexOfIssueDate: Int = getColumnIndexOrThrow(_stmt, "issue_date")
        val _columnIndexOfFirstPaymentDate: Int = getColumnIndexOrThrow(_stmt, "first_payment_date")
        val _columnIndexOfPaymentDay: Int = getColumnIndexOrThrow(_stmt, "payment_day")
        val _columnIndexOfNotifyEnabled: Int = getColumnIndexOrThrow(_stmt, "notify_enabled")
        val _columnIndexOfNotifyDaysBefore: Int = getColumnIndexOrThrow(_stmt, "notify_days_before")
        val _columnIndexOfNotifyHour: Int = getColumnIndexOrThrow(_stmt, "notify_hour")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _result: MutableList<Credit> = mutableListOf()
        while (_stmt.step()) {
          val _item: Credit
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpBankKey: String
          _tmpBankKey = _stmt.getText(_columnIndexOfBankKey)
          val _tmpBankName: String
          _tmpBankName = _stmt.getText(_columnIndexOfBankName)
          val _tmpPrincipal: Double
          _tmpPrincipal = _stmt.getDouble(_columnIndexOfPrincipal)
          val _tmpRate: Double
          _tmpRate = _stmt.getDouble(_columnIndexOfRate)
          val _tmpTermMonths: Int
          _tmpTermMonths = _stmt.getLong(_columnIndexOfTermMonths).toInt()
          val _tmpMonthlyPayment: Double
          _tmpMonthlyPayment = _stmt.getDouble(_columnIndexOfMonthlyPayment)
          val _tmpIssueDate: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfIssueDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfIssueDate)
          }
          val _tmp_1: LocalDate? = DateTimeConverters.fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpIssueDate = _tmp_1
          }
          val _tmpFirstPaymentDate: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfFirstPaymentDate)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfFirstPaymentDate)
          }
          val _tmp_3: LocalDate? = DateTimeConverters.fromStringToLocalDate(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpFirstPaymentDate = _tmp_3
          }
          val _tmpPaymentDay: Int
          _tmpPaymentDay = _stmt.getLong(_columnIndexOfPaymentDay).toInt()
          val _tmpNotifyEnabled: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfNotifyEnabled).toInt()
          _tmpNotifyEnabled = _tmp_4 != 0
          val _tmpNotifyDaysBefore: Int
          _tmpNotifyDaysBefore = _stmt.getLong(_columnIndexOfNotifyDaysBefore).toInt()
          val _tmpNotifyHour: Int
          _tmpNotifyHour = _stmt.getLong(_columnIndexOfNotifyHour).toInt()
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreatedAt: LocalDateTime
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmp_6: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_5)
          if (_tmp_6 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpCreatedAt = _tmp_6
          }
          val _tmpIsDelete: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_7 != 0
          _item = Credit(_tmpId,_tmpUuid,_tmpUserLogin,_tmpType,_tmpTitle,_tmpBankKey,_tmpBankName,_tmpPrincipal,_tmpRate,_tmpTermMonths,_tmpMonthlyPayment,_tmpIssueDate,_tmpFirstPaymentDate,_tmpPaymentDay,_tmpNotifyEnabled,_tmpNotifyDaysBefore,_tmpNotifyHour,_tmpSortOrder,_tmpCreatedAt,_tmpIsDelete)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getByUuid(uuid: String, login: String): Credit? {
    val _sql: String = "SELECT * FROM credits WHERE uuid = ? AND user_login = ? LIMIT 1"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, uuid)
        _argIndex = 2
        _stmt.bindText(_argIndex, login)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfBankKey: Int = getColumnIndexOrThrow(_stmt, "bank_key")
        val _columnIndexOfBankName: Int = getColumnIndexOrThrow(_stmt, "bank_name")
        val _columnIndexOfPrincipal: Int = getColumnIndexOrThrow(_stmt, "principal")
        val _columnIndexOfRate: Int = getColumnIndexOrThrow(_stmt, "rate")
        val _columnIndexOfTermMonths: Int = getColumnIndexOrThrow(_stmt, "term_months")
        val _columnIndexOfMonthlyPayment: Int = getColumnIndexOrThrow(_stmt, "monthly_payment")
        val _columnIndexOfIssueDate: Int = getColumnIndexOrThrow(_stmt, "issue_date")
        val _columnIndexOfFirstPaymentDate: Int = getColumnIndexOrThrow(_stmt, "first_payment_date")
        val _columnIndexOfPaymentDay: Int = getColumnIndexOrThrow(_stmt, "payment_day")
        val _columnIndexOfNotifyEnabled: Int = getColumnIndexOrThrow(_stmt, "notify_enabled")
        val _columnIndexOfNotifyDaysBefore: Int = getColumnIndexOrThrow(_stmt, "notify_days_before")
        val _columnIndexOfNotifyHour: Int = getColumnIndexOrThrow(_stmt, "notify_hour")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _result: Credit?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpBankKey: String
          _tmpBankKey = _stmt.getText(_columnIndexOfBankKey)
          val _tmpBankName: String
          _tmpBankName = _stmt.getText(_columnIndexOfBankName)
          val _tmpPrincipal: Double
          _tmpPrincipal = _stmt.getDouble(_columnIndexOfPrincipal)
          val _tmpRate: Double
          _tmpRate = _stmt.getDouble(_columnIndexOfRate)
          val _tmpTermMonths: Int
          _tmpTermMonths = _stmt.getLong(_columnIndexOfTermMonths).toInt()
          val _tmpMonthlyPayment: Double
          _tmpMonthlyPayment = _stmt.getDouble(_columnIndexOfMonthlyPayment)
          val _tmpIssueDate: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfIssueDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfIssueDate)
          }
          val _tmp_1: LocalDate? = DateTimeConverters.fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpIssueDate = _tmp_1
          }
          val _tmpFirstPaymentDate: LocalDate
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfFirstPaymentDate)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfFirstPaymentDate)
          }
          val _tmp_3: LocalDate? = DateTimeConverters.fromStringToLocalDate(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpFirstPaymentDate = _tmp_3
          }
          val _tmpPaymentDay: Int
          _tmpPaymentDay = _stmt.getLong(_columnIndexOfPaymentDay).toInt()
          val _tmpNotifyEnabled: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfNotifyEnabled).toInt()
          _tmpNotifyEnabled = _tmp_4 != 0
          val _tmpNotifyDaysBefore: Int
          _tmpNotifyDaysBefore = _stmt.getLong(_columnIndexOfNotifyDaysBefore).toInt()
          val _tmpNotifyHour: Int
          _tmpNotifyHour = _stmt.getLong(_columnIndexOfNotifyHour).toInt()
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpCreatedAt: LocalDateTime
          val _tmp_5: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmp_6: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_5)
          if (_tmp_6 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpCreatedAt = _tmp_6
          }
          val _tmpIsDelete: Boolean
          val _tmp_7: Int
          _tmp_7 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_7 != 0
          _result = Credit(_tmpId,_tmpUuid,_tmpUserLogin,_tmpType,_tmpTitle,_tmpBankKey,_tmpBankName,_tmpPrincipal,_tmpRate,_tmpTermMonths,_tmpMonthlyPayment,_tmpIssueDate,_tmpFirstPaymentDate,_tmpPaymentDay,_tmpNotifyEnabled,_tmpNotifyDaysBefore,_tmpNotifyHour,_tmpSortOrder,_tmpCreatedAt,_tmpIsDelete)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun maxSortOrder(login: String): Int {
    val _sql: String = "SELECT COALESCE(MAX(sort_order), 0) FROM credits WHERE user_login = ?"
    return performSuspending(db, true, false) { _connection ->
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

  public override suspend fun getEarlyRepayments(login: String, creditUuid: String):
      List<CreditEarlyRepayment> {
    val _sql: String = "SELECT * FROM credit_early_repayments WHERE user_login = ? AND credit_uuid = ? AND is_delete = 0 ORDER BY date, id"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        _argIndex = 2
        _stmt.bindText(_argIndex, creditUuid)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfCreditUuid: Int = getColumnIndexOrThrow(_stmt, "credit_uuid")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfMode: Int = getColumnIndexOrThrow(_stmt, "mode")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "created_at")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _result: MutableList<CreditEarlyRepayment> = mutableListOf()
        while (_stmt.step()) {
          val _item: CreditEarlyRepayment
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUuid: String
          _tmpUuid = _stmt.getText(_columnIndexOfUuid)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpCreditUuid: String
          _tmpCreditUuid = _stmt.getText(_columnIndexOfCreditUuid)
          val _tmpDate: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          val _tmp_1: LocalDate? = DateTimeConverters.fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_1
          }
          val _tmpAmount: Double
          _tmpAmount = _stmt.getDouble(_columnIndexOfAmount)
          val _tmpMode: String
          _tmpMode = _stmt.getText(_columnIndexOfMode)
          val _tmpCreatedAt: LocalDateTime
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfCreatedAt)
          }
          val _tmp_3: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp_2)
          if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
          } else {
            _tmpCreatedAt = _tmp_3
          }
          val _tmpIsDelete: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_4 != 0
          _item =
              CreditEarlyRepayment(_tmpId,_tmpUuid,_tmpUserLogin,_tmpCreditUuid,_tmpDate,_tmpAmount,_tmpMode,_tmpCreatedAt,_tmpIsDelete)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPaymentOverrides(login: String): List<CreditPaymentOverride> {
    val _sql: String = "SELECT * FROM credit_payment_overrides WHERE user_login = ? AND is_delete = 0"
    return performSuspending(db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, login)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
        val _columnIndexOfCreditUuid: Int = getColumnIndexOrThrow(_stmt, "credit_uuid")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "payment_date")
        val _columnIndexOfInterest: Int = getColumnIndexOrThrow(_stmt, "interest")
        val _columnIndexOfPrincipal: Int = getColumnIndexOrThrow(_stmt, "principal")
        val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
        val _result: MutableList<CreditPaymentOverride> = mutableListOf()
        while (_stmt.step()) {
          val _item: CreditPaymentOverride
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserLogin: String
          _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
          val _tmpCreditUuid: String
          _tmpCreditUuid = _stmt.getText(_columnIndexOfCreditUuid)
          val _tmpDate: LocalDate
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfDate)
          }
          val _tmp_1: LocalDate? = DateTimeConverters.fromStringToLocalDate(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.time.LocalDate', but it was NULL.")
          } else {
            _tmpDate = _tmp_1
          }
          val _tmpInterest: Double
          _tmpInterest = _stmt.getDouble(_columnIndexOfInterest)
          val _tmpPrincipal: Double
          _tmpPrincipal = _stmt.getDouble(_columnIndexOfPrincipal)
          val _tmpIsDelete: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
          _tmpIsDelete = _tmp_2 != 0
          _item =
              CreditPaymentOverride(_tmpId,_tmpUserLogin,_tmpCreditUuid,_tmpDate,_tmpInterest,_tmpPrincipal,_tmpIsDelete)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun markDeleted(id: Long, login: String): Unit = performSuspending(db,
      false, true) { _connection ->
    val _sql: String = "UPDATE credits SET is_delete = 1 WHERE id = ? AND user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _argIndex = 2
      _stmt.bindText(_argIndex, login)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun restore(id: Long, login: String): Unit = performSuspending(db, false,
      true) { _connection ->
    val _sql: String = "UPDATE credits SET is_delete = 0 WHERE id = ? AND user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _argIndex = 2
      _stmt.bindText(_argIndex, login)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun setSortOrder(
    id: Long,
    login: String,
    order: Int,
  ): Unit = performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE credits SET sort_order = ? WHERE id = ? AND user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, order.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, id)
      _argIndex = 3
      _stmt.bindText(_argIndex, login)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun markEarlyDeleted(id: Long, login: String): Unit =
      performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE credit_early_repayments SET is_delete = 1 WHERE id = ? AND user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _argIndex = 2
      _stmt.bindText(_argIndex, login)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun restoreEarly(id: Long, login: String): Unit =
      performSuspending(db, false, true) { _connection ->
    val _sql: String = "UPDATE credit_early_repayments SET is_delete = 0 WHERE id = ? AND user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _argIndex = 2
      _stmt.bindText(_argIndex, login)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteEarlyForUser(login: String): Unit = performSuspending(db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM credit_early_repayments WHERE user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, login)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteForUser(login: String): Unit = performSuspending(db, false, true)
      { _connection ->
    val _sql: String = "DELETE FROM credits WHERE user_login = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, login)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deletePaymentOverride(id: Long): Unit = performSuspending(db, false,
      true) { _connection ->
    val _sql: String = "UPDATE credit_payment_overrides SET is_delete = 1 WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deletePaymentOverridesForUser(login: String): Unit = performSuspending(db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM credit_payment_overrides WHERE user_login = ?"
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
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
