/*
 * Implements LegalConsentDao on the legal_consents table in the style of the other *_Impl
 * classes: an INSERT OR ABORT adapter whose id 0 lets SQLite assign the next rowid, and a read of
 * one user's rows, newest acceptance first.
 */
package ru.pritabex.apprageledger.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import ru.pritabex.apprageledger.dao.DateTimeConverters.Companion.fromLocalDateTimeToString
import ru.pritabex.apprageledger.dao.DateTimeConverters.Companion.fromStringToLocalDateTime
import ru.pritabex.apprageledger.model.entity.LegalConsent

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class LegalConsentDao_Impl(
  __db: RoomDatabase,
) : LegalConsentDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfLegalConsent: EntityInsertAdapter<LegalConsent>
  init {
    this.__db = __db
    this.__insertAdapterOfLegalConsent = object : EntityInsertAdapter<LegalConsent>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `legal_consents` (`id`,`user_login`,`document_version`,`accepted_at`,`source`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: LegalConsent) {
        // The raw id is bound even when it is 0; the nullif in the statement does the conversion.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userLogin)
        statement.bindText(3, entity.documentVersion)
        val _tmpAcceptedAt: String? = fromLocalDateTimeToString(entity.acceptedAt)
        // A null from the converter binds as SQL NULL.
        if (_tmpAcceptedAt == null) statement.bindNull(4) else statement.bindText(4, _tmpAcceptedAt)
        statement.bindText(5, entity.source)
      }
    }
  }

  /**
   * Returns the rowid of the new row, which is the assigned one when the entity's id was 0.
   */
  public override suspend fun insert(consent: LegalConsent): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfLegalConsent.insertAndReturnId(_connection, consent)
  }

  /**
   * Sorts by accepted_at as text, so newest first holds only as far as the stored strings sort in
   * date order.
   */
  public override suspend fun getForUser(login: String): List<LegalConsent> = performSuspending(__db, true, false) { _connection ->
    _connection.prepare("SELECT * FROM legal_consents WHERE user_login = ? ORDER BY accepted_at DESC").use { _stmt ->
      _stmt.bindText(1, login)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
      val _columnIndexOfDocumentVersion: Int = getColumnIndexOrThrow(_stmt, "document_version")
      val _columnIndexOfAcceptedAt: Int = getColumnIndexOrThrow(_stmt, "accepted_at")
      val _columnIndexOfSource: Int = getColumnIndexOrThrow(_stmt, "source")
      val _result: MutableList<LegalConsent> = mutableListOf()
      while (_stmt.step()) {
        // Arguments follow the LegalConsent constructor; an accepted_at that does not convert
        // makes checkNotNull throw and fails the whole read.
        _result.add(LegalConsent(
          _stmt.getLong(_columnIndexOfId),
          _stmt.getText(_columnIndexOfUserLogin),
          _stmt.getText(_columnIndexOfDocumentVersion),
          checkNotNull(fromStringToLocalDateTime(_stmt.getText(_columnIndexOfAcceptedAt))) {
            "Expected NON-NULL 'java.time.LocalDateTime', but it was NULL."
          },
          _stmt.getText(_columnIndexOfSource),
        ))
      }
      // The list is empty when the user has no consents.
      _result
    }
  }

  public companion object {
    /**
     * Lists no converter classes: dates go through DateTimeConverters' companion functions called
     * directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
