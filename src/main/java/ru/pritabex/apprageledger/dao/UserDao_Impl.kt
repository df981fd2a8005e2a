/*
 * Implements UserDao on the users table in the style of the other *_Impl classes: an INSERT OR
 * ABORT adapter, update and delete adapters keyed by login, and prepared statements with bound
 * arguments for the queries. Dates pass as ISO text through DateTimeConverters, the subscription
 * as its enum name, booleans as 1 or 0.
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
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.dao.DateTimeConverters.Companion.fromLocalDateTimeToString
import ru.pritabex.apprageledger.dao.DateTimeConverters.Companion.fromLocalDateToString
import ru.pritabex.apprageledger.dao.DateTimeConverters.Companion.fromStringToLocalDate
import ru.pritabex.apprageledger.dao.DateTimeConverters.Companion.fromStringToLocalDateTime
import ru.pritabex.apprageledger.model.entity.User

/**
 * Writes run through performSuspending as read-write inside a transaction (false, true). Reads run
 * as read-only outside one (true, false). The database passed in is the only state the methods
 * share.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class UserDao_Impl(
  __db: RoomDatabase,
) : UserDao {
  private val __db: RoomDatabase

  /**
   * OR ABORT makes a row that violates a constraint of users fail the statement, rather than
   * replacing or skipping the existing row.
   */
  private val __insertAdapterOfUser: EntityInsertAdapter<User>

  private val __deleteAdapterOfUser: EntityDeleteOrUpdateAdapter<User>

  private val __updateAdapterOfUser: EntityDeleteOrUpdateAdapter<User>
  init {
    this.__db = __db
    this.__insertAdapterOfUser = object : EntityInsertAdapter<User>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `users` (`login`,`hash`,`salt`,`email`,`sync_date`,`subscription`,`subscription_until`,`reg_complete`,`simple_reg`,`create_date`,`consent_version`,`consent_accepted_at`,`subscription_version`,`is_creator`,`server_account_created`,`restore_pending`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: User) {
        // bindUser fills placeholders 1 to 16 in the same order as the column list of the INSERT.
        bindUser(statement, entity)
      }
    }
    this.__deleteAdapterOfUser = object : EntityDeleteOrUpdateAdapter<User>() {
      protected override fun createQuery(): String = "DELETE FROM `users` WHERE `login` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: User) {
        // Only the login is bound, so the delete matches by login alone, whatever the other fields
        // of the passed User hold.
        statement.bindText(1, entity.login)
      }
    }
    this.__updateAdapterOfUser = object : EntityDeleteOrUpdateAdapter<User>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `users` SET `login` = ?,`hash` = ?,`salt` = ?,`email` = ?,`sync_date` = ?,`subscription` = ?,`subscription_until` = ?,`reg_complete` = ?,`simple_reg` = ?,`create_date` = ?,`consent_version` = ?,`consent_accepted_at` = ?,`subscription_version` = ?,`is_creator` = ?,`server_account_created` = ?,`restore_pending` = ? WHERE `login` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: User) {
        bindUser(statement, entity)
        // Placeholder 17 is the WHERE login. bindUser also writes the same login into slot 1, so
        // the matched row keeps its login and every other column is rewritten. A User whose login
        // is not stored changes nothing.
        statement.bindText(17, entity.login)
      }
    }
  }

  /**
   * insertAndReturnId gives the rowid SQLite assigns to the new row. Under OR ABORT, a row that
   * breaks a table constraint raises an error instead of returning an id.
   */
  public override suspend fun insertUser(user: User): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUser.insertAndReturnId(_connection, user)
  }

  /**
   * Returns the number of rows changed: 0 when no stored row has this user's login, otherwise the
   * rows matched by login.
   */
  public override suspend fun updateUser(user: User): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfUser.handle(_connection, user)
  }

  /**
   * Returns how many rows were deleted, 0 when no row has this login.
   */
  public override suspend fun deleteUser(user: User): Int = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfUser.handle(_connection, user)
  }

  /**
   * LIMIT 1 with firstOrNull gives null when no row has this login.
   */
  public override suspend fun getUserByLogin(login: String): User? =
      query("SELECT * FROM users WHERE login = ? LIMIT 1", login).firstOrNull()

  /**
   * SQLite orders by the stored text of create_date, newest first, since dates are kept as
   * converted strings.
   */
  public override suspend fun getAllUsers(): List<User> = query("SELECT * FROM users ORDER BY create_date DESC")

  /**
   * COUNT(*) > 0 yields a single row holding 1 or 0, which exists reads from column 0.
   */
  public override suspend fun isLoginExists(login: String): Boolean =
      exists("SELECT COUNT(*) > 0 FROM users WHERE login = ?", login)

  public override suspend fun isEmailExists(email: String): Boolean =
      exists("SELECT COUNT(*) > 0 FROM users WHERE email = ?", email)

  /**
   * Unlike deleteUser, this returns Unit, so the caller cannot tell whether a row was removed.
   */
  public override suspend fun deleteByLogin(login: String): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("DELETE FROM users WHERE login = ?").use { _stmt ->
      _stmt.bindText(1, login)
      // One step runs the DELETE; it produces no result rows.
      _stmt.step()
    }
  }

  /**
   * Expects SQL with exactly one placeholder and a single-column result; the text argument is
   * bound to placeholder 1.
   */
  private suspend fun exists(_sql: String, arg: String): Boolean = performSuspending(__db, true, false) { _connection ->
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, arg)
      // step() is false when no row comes back, which gives false without reading column 0.
      _stmt.step() && _stmt.getLong(0).toInt() != 0
    }
  }

  /**
   * Binds args to placeholders 1 to n in order and maps each result row to a User. The SQL must
   * select every users column, because each one is looked up by name.
   */
  private suspend fun query(_sql: String, vararg args: String): List<User> = performSuspending(__db, true, false) { _connection ->
    _connection.prepare(_sql).use { _stmt ->
      args.forEachIndexed { i, arg -> _stmt.bindText(i + 1, arg) }
      // getColumnIndexOrThrow throws when a column is absent from the result, so a query selecting
      // fewer columns fails here before any row is read.
      val _c: (String) -> Int = { getColumnIndexOrThrow(_stmt, it) }
      val _columnIndexOfLogin = _c("login"); val _columnIndexOfHash = _c("hash"); val _columnIndexOfSalt = _c("salt")
      val _columnIndexOfEmail = _c("email"); val _columnIndexOfSyncDate = _c("sync_date")
      val _columnIndexOfSubscription = _c("subscription"); val _columnIndexOfSubscriptionUntil = _c("subscription_until")
      val _columnIndexOfRegComplete = _c("reg_complete"); val _columnIndexOfSimpleReg = _c("simple_reg")
      val _columnIndexOfCreateDate = _c("create_date"); val _columnIndexOfConsentVersion = _c("consent_version")
      val _columnIndexOfConsentAcceptedAt = _c("consent_accepted_at")
      val _columnIndexOfSubscriptionVersion = _c("subscription_version"); val _columnIndexOfIsCreator = _c("is_creator")
      val _columnIndexOfServerAccountCreated = _c("server_account_created")
      val _columnIndexOfRestorePending = _c("restore_pending")
      // Reads nullable text columns as null without calling getText on a NULL value.
      val _text: (Int) -> String? = { if (_stmt.isNull(it)) null else _stmt.getText(it) }
      // sync_date and create_date are non-null in User, so a NULL stored value makes the read
      // throw IllegalStateException with this message.
      val _dateTime: (Int) -> LocalDateTime = {
        checkNotNull(fromStringToLocalDateTime(_text(it))) { "Expected NON-NULL 'java.time.LocalDateTime', but it was NULL." }
      }
      val _result: MutableList<User> = mutableListOf()
      while (_stmt.step()) {
        // Arguments follow the constructor order of User. Login, hash, salt and subscription are
        // read with plain getText, so they are expected to be non-NULL. Flags use any non-zero
        // value as true, so a stored 2 reads as true.
        _result.add(User(
          _stmt.getText(_columnIndexOfLogin),
          _stmt.getText(_columnIndexOfHash),
          _stmt.getText(_columnIndexOfSalt),
          _text(_columnIndexOfEmail),
          _dateTime(_columnIndexOfSyncDate),
          __SubscriptionType_stringToEnum(_stmt.getText(_columnIndexOfSubscription)),
          fromStringToLocalDate(_text(_columnIndexOfSubscriptionUntil)),
          _stmt.getLong(_columnIndexOfRegComplete).toInt() != 0,
          _stmt.getLong(_columnIndexOfSimpleReg).toInt() != 0,
          _dateTime(_columnIndexOfCreateDate),
          _text(_columnIndexOfConsentVersion),
          fromStringToLocalDateTime(_text(_columnIndexOfConsentAcceptedAt)),
          _stmt.getLong(_columnIndexOfSubscriptionVersion).toInt(),
          _stmt.getLong(_columnIndexOfIsCreator).toInt() != 0,
          _stmt.getLong(_columnIndexOfServerAccountCreated).toInt() != 0,
          _stmt.getLong(_columnIndexOfRestorePending).toInt() != 0,
        ))
      }
      _result
    }
  }

  public companion object {
    /**
     * Returns an empty list; the date conversions are called directly through the
     * DateTimeConverters companion instead.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /** Binds the sixteen columns 1..16 in the order both adapters list them. */
    private fun bindUser(statement: SQLiteStatement, entity: User) {
      // Null values, such as an absent email or consent date, bind as SQL NULL instead of text.
      val _text: (Int, String?) -> Unit = { i, v -> if (v == null) statement.bindNull(i) else statement.bindText(i, v) }
      statement.bindText(1, entity.login)
      statement.bindText(2, entity.hash)
      statement.bindText(3, entity.salt)
      _text(4, entity.email)
      _text(5, fromLocalDateTimeToString(entity.syncDate))
      // The enum is stored by its name and read back by __SubscriptionType_stringToEnum. A stored
      // name without a branch there makes the read throw.
      statement.bindText(6, entity.subscription.name)
      _text(7, fromLocalDateToString(entity.subscriptionUntil))
      // Booleans bind as 1 or 0, and the read side treats any non-zero value as true.
      statement.bindLong(8, if (entity.regComplete) 1L else 0L)
      statement.bindLong(9, if (entity.simpleReg) 1L else 0L)
      _text(10, fromLocalDateTimeToString(entity.createDate))
      _text(11, entity.consentVersion)
      _text(12, fromLocalDateTimeToString(entity.consentAcceptedAt))
      // The Int is widened to Long here and narrowed back with toInt when read.
      statement.bindLong(13, entity.subscriptionVersion.toLong())
      statement.bindLong(14, if (entity.isCreator) 1L else 0L)
      statement.bindLong(15, if (entity.serverAccountCreated) 1L else 0L)
      statement.bindLong(16, if (entity.restorePending) 1L else 0L)
    }

    /**
     * Only the exact texts FREE and PLUS map. Any other stored value, including lowercase, throws
     * IllegalArgumentException and fails the whole query.
     */
    private fun __SubscriptionType_stringToEnum(_value: String): SubscriptionType = when (_value) {
      "FREE" -> SubscriptionType.FREE
      "PLUS" -> SubscriptionType.PLUS
      else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
    }
  }
}
