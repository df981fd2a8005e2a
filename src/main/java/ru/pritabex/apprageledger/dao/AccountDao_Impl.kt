/*
 * Implements AccountDao on the accounts table in the style of the other *_Impl classes: one
 * upsert adapter (INSERT, then UPDATE by uuid on conflict) for insert and insertAll, one update
 * adapter, and prepared statements with bound arguments for the queries. Dates pass as ISO text
 * through DateTimeConverters, booleans as 1 or 0.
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
import ru.pritabex.apprageledger.dao.DateTimeConverters.Companion.fromLocalDateTimeToString
import ru.pritabex.apprageledger.dao.DateTimeConverters.Companion.fromStringToLocalDateTime
import ru.pritabex.apprageledger.model.entity.Account

/**
 * Writes go through performSuspending with a writable connection inside a transaction; reads use a
 * read-only connection outside one.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class AccountDao_Impl(
  __db: RoomDatabase,
) : AccountDao {
  private val __db: RoomDatabase

  /**
   * Shared by update() and by the conflict path of the upsert adapter, so both write the same
   * eight columns.
   */
  private val __updateAdapterOfAccount: EntityDeleteOrUpdateAdapter<Account>

  private val __upsertAdapterOfAccount: EntityUpsertAdapter<Account>
  init {
    this.__db = __db
    this.__updateAdapterOfAccount = object : EntityDeleteOrUpdateAdapter<Account>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `accounts` SET `uuid` = ?,`label` = ?,`currency` = ?,`user_login` = ?,`is_delete` = ?,`last_date` = ?,`sort_order` = ?,`challenge_key` = ? WHERE `uuid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Account) {
        bindAccount(statement, entity)
        // Parameter 9 is the WHERE key. The same uuid is also bound to parameter 1, so this
        // statement never changes a row's key, and a uuid with no row updates nothing.
        statement.bindText(9, entity.uuid)
      }
    }
    // The upsert tries the INSERT first; when it fails on a unique constraint it runs the update
    // adapter for the same entity. The existing row is changed in place and is never deleted.
    this.__upsertAdapterOfAccount = EntityUpsertAdapter<Account>(object : EntityInsertAdapter<Account>() {
      protected override fun createQuery(): String =
          "INSERT INTO `accounts` (`uuid`,`label`,`currency`,`user_login`,`is_delete`,`last_date`,`sort_order`,`challenge_key`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Account) {
        bindAccount(statement, entity)
      }
    }, __updateAdapterOfAccount)
  }

  public override suspend fun insert(account: Account): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfAccount.upsert(_connection, account)
  }

  /**
   * Upserts each account of the list in one transaction, so a failure part way through rolls back
   * the earlier ones as well.
   */
  public override suspend fun insertAll(accounts: List<Account>): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfAccount.upsert(_connection, accounts)
  }

  /**
   * handle reports how many rows changed and the count is dropped here: an account whose uuid has
   * no row is skipped silently rather than inserted.
   */
  public override suspend fun update(account: Account): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfAccount.handle(_connection, account)
  }

  /**
   * Returns null when no row has the uuid; LIMIT 1 keeps at most one row to map.
   */
  public override suspend fun getByUuid(uuid: String): Account? =
      query("SELECT * FROM accounts WHERE uuid = ? LIMIT 1", uuid).firstOrNull()

  public override suspend fun getActiveByLogin(login: String): List<Account> =
      query("SELECT * FROM accounts WHERE user_login = ? AND is_delete = 0 ORDER BY sort_order, label", login)

  public override suspend fun getAllByLogin(login: String): List<Account> =
      query("SELECT * FROM accounts WHERE user_login = ? ORDER BY sort_order, label", login)

  /**
   * lastDate is converted with the same converter as the stored column, so the comparison is
   * between strings and follows date order only as far as the stored text sorts the way the dates
   * do.
   */
  public override suspend fun getAllByLoginAfterDate(login: String, lastDate: LocalDateTime): List<Account> =
      query("SELECT * FROM accounts WHERE user_login = ? AND last_date > ?", login, fromLocalDateTimeToString(lastDate))

  /**
   * Moves every account row of oldLogin to newLogin and leaves the rows of other logins alone.
   */
  public override suspend fun updateUserLogin(oldLogin: String, newLogin: String): Unit =
      execute("UPDATE accounts SET user_login = ? WHERE user_login = ?", newLogin, oldLogin)

  public override suspend fun deleteForUser(login: String): Unit =
      execute("DELETE FROM accounts WHERE user_login = ?", login)

  /** Runs one write statement in a transaction, binding the text arguments in order. */
  private suspend fun execute(_sql: String, vararg args: String): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare(_sql).use { _stmt ->
      args.forEachIndexed { i, arg -> _stmt.bindText(i + 1, arg) }
      // A write statement yields no rows, so one step runs it to completion.
      _stmt.step()
    }
  }

  /** Reads every row the query returns; a NULL argument binds as SQL NULL. */
  private suspend fun query(_sql: String, vararg args: String?): List<Account> = performSuspending(__db, true, false) { _connection ->
    _connection.prepare(_sql).use { _stmt ->
      args.forEachIndexed { i, arg -> if (arg == null) _stmt.bindNull(i + 1) else _stmt.bindText(i + 1, arg) }
      // Each index is looked up by name once before the loop, so the column order of SELECT * does
      // not matter; a missing column throws here.
      val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
      val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
      val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
      val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
      val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
      val _columnIndexOfLastDate: Int = getColumnIndexOrThrow(_stmt, "last_date")
      val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sort_order")
      val _columnIndexOfChallengeKey: Int = getColumnIndexOrThrow(_stmt, "challenge_key")
      val _result: MutableList<Account> = mutableListOf()
      while (_stmt.step()) {
        // Arguments follow the Account constructor in order. is_delete maps any nonzero value to
        // true, challenge_key may be NULL, and a last_date that does not convert makes
        // checkNotNull throw and fails the whole read.
        _result.add(Account(
          _stmt.getText(_columnIndexOfUuid),
          _stmt.getText(_columnIndexOfLabel),
          _stmt.getText(_columnIndexOfCurrency),
          _stmt.getText(_columnIndexOfUserLogin),
          _stmt.getLong(_columnIndexOfIsDelete).toInt() != 0,
          checkNotNull(fromStringToLocalDateTime(_stmt.getText(_columnIndexOfLastDate))) {
            "Expected NON-NULL 'java.time.LocalDateTime', but it was NULL."
          },
          _stmt.getLong(_columnIndexOfSortOrder).toInt(),
          if (_stmt.isNull(_columnIndexOfChallengeKey)) null else _stmt.getText(_columnIndexOfChallengeKey),
        ))
      }
      // The list is empty when no row matches.
      _result
    }
  }

  public companion object {
    /**
     * Lists no converter classes: dates are converted by calling DateTimeConverters' companion
     * functions directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()

    /** Binds the eight columns 1..8 in the order both adapters list them. */
    private fun bindAccount(statement: SQLiteStatement, entity: Account) {
      statement.bindText(1, entity.uuid)
      statement.bindText(2, entity.label)
      statement.bindText(3, entity.currency)
      statement.bindText(4, entity.userLogin)
      // Stored as 1 or 0, which is what the is_delete = 0 filter of getActiveByLogin tests.
      statement.bindLong(5, if (entity.isDelete) 1L else 0L)
      val _tmpLastDate: String? = fromLocalDateTimeToString(entity.lastDate)
      if (_tmpLastDate == null) statement.bindNull(6) else statement.bindText(6, _tmpLastDate)
      statement.bindLong(7, entity.sortOrder.toLong())
      val _tmpChallengeKey: String? = entity.challengeKey
      if (_tmpChallengeKey == null) statement.bindNull(8) else statement.bindText(8, _tmpChallengeKey)
    }
  }
}
