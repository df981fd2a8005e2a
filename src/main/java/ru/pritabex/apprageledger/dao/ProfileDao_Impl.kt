package ru.pritabex.apprageledger.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import ru.pritabex.apprageledger.model.entity.Profile

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ProfileDao_Impl(
  __db: RoomDatabase,
) : ProfileDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfProfile: EntityInsertAdapter<Profile>

  private val __updateAdapterOfProfile: EntityDeleteOrUpdateAdapter<Profile>
  init {
    this.__db = __db
    this.__insertAdapterOfProfile = object : EntityInsertAdapter<Profile>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `profiles` (`user_login`,`last_acc_guid`,`last_acc_name`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Profile) {
        statement.bindText(1, entity.login)
        statement.bindText(2, entity.lastAccGuid)
        statement.bindText(3, entity.lastAccName)
      }
    }
    this.__updateAdapterOfProfile = object : EntityDeleteOrUpdateAdapter<Profile>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `profiles` SET `user_login` = ?,`last_acc_guid` = ?,`last_acc_name` = ? WHERE `user_login` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Profile) {
        statement.bindText(1, entity.login)
        statement.bindText(2, entity.lastAccGuid)
        statement.bindText(3, entity.lastAccName)
        statement.bindText(4, entity.login)
      }
    }
  }

  public override suspend fun insert(profile: Profile): Unit = performSuspending(__db, false, true)
      { _connection ->
    __insertAdapterOfProfile.insert(_connection, profile)
  }

  public override suspend fun update(profile: Profile): Unit = performSuspending(__db, false, true)
      { _connection ->
    __updateAdapterOfProfile.handle(_connection, profile)
  }

  public override suspend fun getByLogin(login: String): Profile? =
      performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM profiles WHERE user_login = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, login)
      val _columnIndexOfLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
      val _columnIndexOfLastAccGuid: Int = getColumnIndexOrThrow(_stmt, "last_acc_guid")
      val _columnIndexOfLastAccName: Int = getColumnIndexOrThrow(_stmt, "last_acc_name")
      val _result: Profile?
      if (_stmt.step()) {
        val _tmpLogin: String
        _tmpLogin = _stmt.getText(_columnIndexOfLogin)
        val _tmpLastAccGuid: String
        _tmpLastAccGuid = _stmt.getText(_columnIndexOfLastAccGuid)
        val _tmpLastAccName: String
        _tmpLastAccName = _stmt.getText(_columnIndexOfLastAccName)
        _result = Profile(_tmpLogin,_tmpLastAccGuid,_tmpLastAccName)
      } else {
        _result = null
      }
      _result
    }
  }

  public override suspend fun deleteForUser(login: String): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM profiles WHERE user_login = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, login)
      _stmt.step()
    }
  }

  public override suspend fun updateLogin(oldLogin: String, newLogin: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE profiles SET user_login = ? WHERE user_login = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, newLogin)
      _argIndex = 2
      _stmt.bindText(_argIndex, oldLogin)
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
