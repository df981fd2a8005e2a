/*
 * Stores and reads challenge participation rows for a user through a RoomDatabase, mapping each
 * column of challenge_participations to a ChallengeParticipation field. There are three ways to
 * write: save inserts or replaces a row through one shared insert adapter, markDeleted
 * soft-deletes by setting is_delete, and deleteForUser removes rows outright. getActive, getByKey
 * and getAnyByKey read rows, and each repeats the same row-to-object mapping inline. Every call
 * runs inside performSuspending: reads are marked read-only, and writes run in a transaction.
 * Dates are stored as ISO text through DateTimeConverters in both directions, so the text that
 * bind writes must be the text the read paths parse.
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
import ru.pritabex.apprageledger.model.entity.ChallengeParticipation

@Suppress("ktlint:standard:max-line-length", "ktlint:standard:annotation", "UNCHECKED_CAST")
public class ChallengeDao_Impl(
    __db: RoomDatabase,
) : ChallengeDao {
    /**
     * The database that the adapter and every query run against; init assigns it once from the
     * constructor parameter of the same name.
     */
    private val __db: RoomDatabase

    /**
     * Built once in init and reused by every save call, which keeps the insert SQL and the binding
     * order below tied together.
     */
    private val __insertAdapterOfChallengeParticipation: EntityInsertAdapter<ChallengeParticipation>
    init {
        this.__db = __db
        this.__insertAdapterOfChallengeParticipation = object : EntityInsertAdapter<ChallengeParticipation>() {
            // Placeholders are positional: index 1 is id and index 9 is is_delete, so bind must
            // fill them in exactly this column order. nullif(?, 0) turns an id of 0 into NULL, and
            // SQLite then assigns a fresh rowid. Any other id targets that row, and OR REPLACE
            // overwrites a row that conflicts on a unique key instead of failing. For example, id
            // 0 inserts a new row, while id 7 replaces row 7.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `challenge_participations` (`id`,`uuid`,`user_login`,`challenge_key`,`account_uuid`,`joined_at`,`streak_days`,`last_topup_date`,`is_delete`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: ChallengeParticipation) {
                // The id is always bound as a number; the value 0 is what makes nullif above yield
                // NULL.
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.uuid)
                statement.bindText(3, entity.userLogin)
                statement.bindText(4, entity.challengeKey)
                statement.bindText(5, entity.accountUuid)
                // joinedAt is written as ISO local date-time text. A null from the converter is
                // stored as SQL NULL, but every read path below throws on a NULL joined_at.
                val _tmpJoinedAt: String? = DateTimeConverters.fromLocalDateTimeToString(entity.joinedAt)
                if (_tmpJoinedAt == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpJoinedAt)
                }
                // streakDays is an Int widened to Long, so no value is lost here.
                statement.bindLong(7, entity.streakDays.toLong())
                val _tmpLastTopUpDate: LocalDate? = entity.lastTopUpDate
                // lastTopUpDate is optional: null is stored as SQL NULL, otherwise as ISO date
                // text in yyyy-MM-dd form.
                val _tmp: String? = DateTimeConverters.fromLocalDateToString(_tmpLastTopUpDate)
                if (_tmp == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindText(8, _tmp)
                }
                // Booleans are stored as 1 or 0; the read paths treat any nonzero value as true.
                val _tmp_1: Int = if (entity.isDelete) 1 else 0
                statement.bindLong(9, _tmp_1.toLong())
            }
        }
    }

    /**
     * Runs as a writable transaction and returns the rowid that insertAndReturnId reports for the
     * written row; for an id of 0 that is the newly assigned id.
     */
    public override suspend fun save(item: ChallengeParticipation): Long = performSuspending(__db, false, true) { _connection ->
        val _result: Long = __insertAdapterOfChallengeParticipation.insertAndReturnId(_connection, item)
        _result
    }

    /**
     * Lists every participation of the login whose is_delete is 0. The query has no ORDER BY, so
     * rows come back in whatever order SQLite yields, and an unknown login gives an empty list.
     */
    public override suspend fun getActive(login: String): List<ChallengeParticipation> {
        val _sql: String = "SELECT * FROM challenge_participations WHERE user_login = ? AND is_delete = 0"
        // Runs read-only and outside a transaction. The statement is prepared on the connection
        // passed to the block and closed in finally, even if mapping throws.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The login is the only bound argument, at index 1.
                _stmt.bindText(_argIndex, login)
                // Column positions are looked up by name once, before stepping, so the column
                // order of SELECT * does not matter. A missing column throws before any row is
                // read.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
                val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
                val _columnIndexOfChallengeKey: Int = getColumnIndexOrThrow(_stmt, "challenge_key")
                val _columnIndexOfAccountUuid: Int = getColumnIndexOrThrow(_stmt, "account_uuid")
                val _columnIndexOfJoinedAt: Int = getColumnIndexOrThrow(_stmt, "joined_at")
                val _columnIndexOfStreakDays: Int = getColumnIndexOrThrow(_stmt, "streak_days")
                val _columnIndexOfLastTopUpDate: Int = getColumnIndexOrThrow(_stmt, "last_topup_date")
                val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
                val _result: MutableList<ChallengeParticipation> = mutableListOf<ChallengeParticipation>()
                // Each step advances one row and false ends the loop, so zero matches leave the
                // list empty.
                while (_stmt.step()) {
                    val _item: ChallengeParticipation
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpUuid: String
                    _tmpUuid = _stmt.getText(_columnIndexOfUuid)
                    val _tmpUserLogin: String
                    _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
                    val _tmpChallengeKey: String
                    _tmpChallengeKey = _stmt.getText(_columnIndexOfChallengeKey)
                    val _tmpAccountUuid: String
                    _tmpAccountUuid = _stmt.getText(_columnIndexOfAccountUuid)
                    val _tmpJoinedAt: LocalDateTime
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfJoinedAt)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfJoinedAt)
                    }
                    // The converter returns null both for NULL and for text that fails ISO
                    // parsing. Either case reaches error below, which throws IllegalStateException
                    // and fails the whole query, not just this row.
                    val _tmp_1: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp)
                    if (_tmp_1 == null) {
                        error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
                    } else {
                        _tmpJoinedAt = _tmp_1
                    }
                    val _tmpStreakDays: Int
                    // SQLite returns a 64-bit integer, and toInt keeps only its low 32 bits; any
                    // value that bind wrote from an Int comes back unchanged.
                    _tmpStreakDays = _stmt.getLong(_columnIndexOfStreakDays).toInt()
                    val _tmpLastTopUpDate: LocalDate?
                    val _tmp_2: String?
                    if (_stmt.isNull(_columnIndexOfLastTopUpDate)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getText(_columnIndexOfLastTopUpDate)
                    }
                    // Unlike joined_at, a NULL or unparsable last_topup_date simply becomes null.
                    _tmpLastTopUpDate = DateTimeConverters.fromStringToLocalDate(_tmp_2)
                    val _tmpIsDelete: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
                    // Any nonzero is_delete maps to true, for example 1 or 2; only 0 maps to
                    // false.
                    _tmpIsDelete = _tmp_3 != 0
                    _item =
                        ChallengeParticipation(
                            id = _tmpId,
                            uuid = _tmpUuid,
                            userLogin = _tmpUserLogin,
                            challengeKey = _tmpChallengeKey,
                            accountUuid = _tmpAccountUuid,
                            joinedAt = _tmpJoinedAt,
                            streakDays = _tmpStreakDays,
                            lastTopUpDate = _tmpLastTopUpDate,
                            isDelete = _tmpIsDelete,
                        )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Finds the participation of one login in one challenge, skipping soft-deleted rows, and
     * returns null when none matches. The query uses LIMIT 1 without ORDER BY, so if several
     * active rows share the login and key, SQLite decides which one comes back.
     */
    public override suspend fun getByKey(login: String, key: String): ChallengeParticipation? {
        val _sql: String =
            "SELECT * FROM challenge_participations WHERE user_login = ? AND challenge_key = ? AND is_delete = 0 LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, login)
                // Arguments are bound in placeholder order: login at 1, key at 2.
                _argIndex = 2
                _stmt.bindText(_argIndex, key)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
                val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
                val _columnIndexOfChallengeKey: Int = getColumnIndexOrThrow(_stmt, "challenge_key")
                val _columnIndexOfAccountUuid: Int = getColumnIndexOrThrow(_stmt, "account_uuid")
                val _columnIndexOfJoinedAt: Int = getColumnIndexOrThrow(_stmt, "joined_at")
                val _columnIndexOfStreakDays: Int = getColumnIndexOrThrow(_stmt, "streak_days")
                val _columnIndexOfLastTopUpDate: Int = getColumnIndexOrThrow(_stmt, "last_topup_date")
                val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
                // Only the first row is stepped. The mapping below matches the one in getActive,
                // including the error on a NULL or unparsable joined_at.
                val _result: ChallengeParticipation?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpUuid: String
                    _tmpUuid = _stmt.getText(_columnIndexOfUuid)
                    val _tmpUserLogin: String
                    _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
                    val _tmpChallengeKey: String
                    _tmpChallengeKey = _stmt.getText(_columnIndexOfChallengeKey)
                    val _tmpAccountUuid: String
                    _tmpAccountUuid = _stmt.getText(_columnIndexOfAccountUuid)
                    val _tmpJoinedAt: LocalDateTime
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfJoinedAt)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfJoinedAt)
                    }
                    val _tmp_1: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp)
                    if (_tmp_1 == null) {
                        error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
                    } else {
                        _tmpJoinedAt = _tmp_1
                    }
                    val _tmpStreakDays: Int
                    _tmpStreakDays = _stmt.getLong(_columnIndexOfStreakDays).toInt()
                    val _tmpLastTopUpDate: LocalDate?
                    val _tmp_2: String?
                    if (_stmt.isNull(_columnIndexOfLastTopUpDate)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getText(_columnIndexOfLastTopUpDate)
                    }
                    _tmpLastTopUpDate = DateTimeConverters.fromStringToLocalDate(_tmp_2)
                    val _tmpIsDelete: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
                    _tmpIsDelete = _tmp_3 != 0
                    _result =
                        ChallengeParticipation(
                            id = _tmpId,
                            uuid = _tmpUuid,
                            userLogin = _tmpUserLogin,
                            challengeKey = _tmpChallengeKey,
                            accountUuid = _tmpAccountUuid,
                            joinedAt = _tmpJoinedAt,
                            streakDays = _tmpStreakDays,
                            lastTopUpDate = _tmpLastTopUpDate,
                            isDelete = _tmpIsDelete,
                        )
                } else {
                    // When no row matches, the result is null rather than an exception.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Same lookup as getByKey but without the is_delete filter, so a soft-deleted participation is
     * returned as well; callers can check isDelete on the result.
     */
    public override suspend fun getAnyByKey(login: String, key: String): ChallengeParticipation? {
        val _sql: String = "SELECT * FROM challenge_participations WHERE user_login = ? AND challenge_key = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, login)
                _argIndex = 2
                _stmt.bindText(_argIndex, key)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUuid: Int = getColumnIndexOrThrow(_stmt, "uuid")
                val _columnIndexOfUserLogin: Int = getColumnIndexOrThrow(_stmt, "user_login")
                val _columnIndexOfChallengeKey: Int = getColumnIndexOrThrow(_stmt, "challenge_key")
                val _columnIndexOfAccountUuid: Int = getColumnIndexOrThrow(_stmt, "account_uuid")
                val _columnIndexOfJoinedAt: Int = getColumnIndexOrThrow(_stmt, "joined_at")
                val _columnIndexOfStreakDays: Int = getColumnIndexOrThrow(_stmt, "streak_days")
                val _columnIndexOfLastTopUpDate: Int = getColumnIndexOrThrow(_stmt, "last_topup_date")
                val _columnIndexOfIsDelete: Int = getColumnIndexOrThrow(_stmt, "is_delete")
                val _result: ChallengeParticipation?
                if (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpUuid: String
                    _tmpUuid = _stmt.getText(_columnIndexOfUuid)
                    val _tmpUserLogin: String
                    _tmpUserLogin = _stmt.getText(_columnIndexOfUserLogin)
                    val _tmpChallengeKey: String
                    _tmpChallengeKey = _stmt.getText(_columnIndexOfChallengeKey)
                    val _tmpAccountUuid: String
                    _tmpAccountUuid = _stmt.getText(_columnIndexOfAccountUuid)
                    val _tmpJoinedAt: LocalDateTime
                    val _tmp: String?
                    if (_stmt.isNull(_columnIndexOfJoinedAt)) {
                        _tmp = null
                    } else {
                        _tmp = _stmt.getText(_columnIndexOfJoinedAt)
                    }
                    val _tmp_1: LocalDateTime? = DateTimeConverters.fromStringToLocalDateTime(_tmp)
                    if (_tmp_1 == null) {
                        error("Expected NON-NULL 'java.time.LocalDateTime', but it was NULL.")
                    } else {
                        _tmpJoinedAt = _tmp_1
                    }
                    val _tmpStreakDays: Int
                    _tmpStreakDays = _stmt.getLong(_columnIndexOfStreakDays).toInt()
                    val _tmpLastTopUpDate: LocalDate?
                    val _tmp_2: String?
                    if (_stmt.isNull(_columnIndexOfLastTopUpDate)) {
                        _tmp_2 = null
                    } else {
                        _tmp_2 = _stmt.getText(_columnIndexOfLastTopUpDate)
                    }
                    _tmpLastTopUpDate = DateTimeConverters.fromStringToLocalDate(_tmp_2)
                    val _tmpIsDelete: Boolean
                    val _tmp_3: Int
                    _tmp_3 = _stmt.getLong(_columnIndexOfIsDelete).toInt()
                    _tmpIsDelete = _tmp_3 != 0
                    _result =
                        ChallengeParticipation(
                            id = _tmpId,
                            uuid = _tmpUuid,
                            userLogin = _tmpUserLogin,
                            challengeKey = _tmpChallengeKey,
                            accountUuid = _tmpAccountUuid,
                            joinedAt = _tmpJoinedAt,
                            streakDays = _tmpStreakDays,
                            lastTopUpDate = _tmpLastTopUpDate,
                            isDelete = _tmpIsDelete,
                        )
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
     * Soft-deletes one participation by setting is_delete to 1, but only when both the id and the
     * login match, so an id belonging to another login changes nothing. The row stays in the table
     * and getAnyByKey still finds it.
     */
    public override suspend fun markDeleted(
        id: Long,
        login: String,
    ) {
        val _sql: String = "UPDATE challenge_participations SET is_delete = 1 WHERE id = ? AND user_login = ?"
        // Runs as a writable transaction; matching zero rows is not an error.
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, id)
                _argIndex = 2
                _stmt.bindText(_argIndex, login)
                // A single step executes the UPDATE; its result is not inspected.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Removes every row of the login outright, whether soft-deleted or not, unlike markDeleted.
     */
    public override suspend fun deleteForUser(login: String) {
        val _sql: String = "DELETE FROM challenge_participations WHERE user_login = ?"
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
    companion object {
        /**
         * Returns no converter classes, because the date conversions are called directly through
         * the companion functions of DateTimeConverters.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
