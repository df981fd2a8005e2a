/*
 * Opens the app's Room database in Robolectric and checks its DAOs and an upgrade. One test
 * inserts a user, an account and cash flows. It then exercises the per-day query, the running
 * balance, soft delete and restore, an account rewrite as a sync does it, and deletion by user.
 * The other test writes a version-15 schema by hand under the file name the app opens, lets
 * getDatabase upgrade it, and reads the converted rows. Both tests rely on the @After step to drop
 * the shared instance between them.
 */
package ru.pritabex.apprageledger.dao

import ru.pritabex.apprageledger.forgetAppState
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.User
import java.time.LocalDate
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context = RuntimeEnvironment.getApplication()
    private val now = LocalDateTime.of(2026, 3, 10, 12, 0)
    private val day = now.toLocalDate()

    /**
     * Fixed credentials and timestamps make two calls produce equal users, which the read-back
     * assert depends on.
     */
    private fun user(login: String) = User(login, "h", "s", "$login@example.org", now, regComplete = true, simpleReg = false, createDate = now)

    /**
     * Builds an open, undeleted cash flow on account acc, described by its own uuid. The optional
     * transferId lets a row be restored by transfer.
     */
    private fun flow(uuid: String, units: Int, date: LocalDate = day, transferId: String? = null) = CashFlow(
        uuid = uuid, date = date, description = uuid, category = "Продукты", units = units, isComplete = false,
        accountId = "acc", isDelete = false, lastDate = now, transferId = transferId
    )

    /** The app's database is a process-wide singleton: close it and forget it between tests. */
    @After
    fun closeDatabase() {
        forgetAppState(context)
    }

    @Test
    fun freshDatabaseOpensAndKeepsUsersAccountsAndCashFlows() = runBlocking {
        val db = AppDatabase.getDatabase(context)
        // A second call returns an equal object, the shared instance.
        assertEquals(db, AppDatabase.getDatabase(context))
        db.userDao().insertUser(user("ann"))
        assertEquals(user("ann"), db.userDao().getUserByLogin("ann"))

        val account = Account("acc", "Карта", userLogin = "ann", isDelete = false, lastDate = now)
        db.accountDao().insert(account)
        val flows = db.cashFlowDao()
        // Four flows: a +500 and b −200 on day, c −50 the day after, and t −100 carrying transfer
        // id tr.
        flows.insertAll(listOf(flow("a", 500), flow("b", -200), flow("c", -50, day.plusDays(1)), flow("t", -100, transferId = "tr")))
        // The day query leaves out c, which is dated the next day.
        assertEquals(setOf("a", "b", "t"), flows.getAllCashFlowsByAccountIdAndIsDeleteFalseAndDate("acc", day).map { it.uuid }.toSet())
        // Balance up to day: 500 − 200 − 100 = 200, with c after day and not counted.
        assertEquals(200, flows.getBalanceUntil("acc", day))

        // A sync writes the account again: the row is updated in place and its cash flows stay.
        db.accountDao().insertAll(listOf(account.copy(label = "Наличные")))
        assertEquals(listOf("Наличные"), db.accountDao().getActiveByLogin("ann").map { it.label })
        // All four flows are still there, whatever their date.
        assertEquals(4, flows.getAllCashFlowsByAccountId("acc").size)

        // Soft-deletes a and t by id, which leaves only b on the day.
        flows.updateDeleteStatusByIds(listOf("a", "t"), now)
        assertEquals(listOf("b"), flows.getAllCashFlowsByAccountIdAndIsDeleteFalseAndDate("acc", day).map { it.uuid })
        // a comes back by id and t by its transfer id, so the balance is 200 again.
        flows.restoreDeleteStatusByIds(listOf("a"), now)
        flows.restoreDeleteStatusByTransferId(transferId = "tr", updatedAt = now)
        assertEquals(200, flows.getBalanceUntil("acc", day))

        // Deleting the user's accounts removes their cash flows too, and then the user row itself
        // is deleted.
        db.accountDao().deleteForUser("ann")
        assertEquals(0, flows.getAllCashFlowsByAccountId("acc").size)
        db.userDao().deleteByLogin("ann")
        assertNull(db.userDao().getUserByLogin("ann"))
    }

    @Test
    fun databaseOfVersion15IsMigratedThroughEveryStep() = runBlocking {
        // Uses the path the app's database is opened from, creating the folder first so SQLite can
        // create the file.
        val path = context.getDatabasePath("grossbuh_db").apply { parentFile!!.mkdirs() }.path
        SQLiteDatabase.openOrCreateDatabase(path, null).use {
            // The version-15 tables, with one user, one account, one cash flow and one category,
            // created as raw SQL.
            listOf(
                "CREATE TABLE users (login TEXT NOT NULL, hash TEXT NOT NULL, salt TEXT NOT NULL, email TEXT, sync_date TEXT NOT NULL, subscription TEXT NOT NULL, reg_complete INTEGER NOT NULL, simple_reg INTEGER NOT NULL, create_date TEXT NOT NULL, PRIMARY KEY(login))",
                "CREATE TABLE accounts (uuid TEXT NOT NULL, label TEXT NOT NULL, currency TEXT NOT NULL, user_login TEXT NOT NULL, is_delete INTEGER NOT NULL, last_date TEXT NOT NULL, PRIMARY KEY(uuid), FOREIGN KEY(user_login) REFERENCES users(login) ON DELETE CASCADE)",
                "CREATE TABLE cash_flows (uuid TEXT NOT NULL, uuid_group TEXT, date TEXT NOT NULL, description TEXT NOT NULL, category TEXT NOT NULL, units INTEGER NOT NULL, is_complete INTEGER NOT NULL, account_id TEXT NOT NULL, is_delete INTEGER NOT NULL, last_date TEXT NOT NULL, PRIMARY KEY(uuid), FOREIGN KEY(account_id) REFERENCES accounts(uuid) ON DELETE CASCADE)",
                "CREATE INDEX index_cash_flows_uuid_group ON cash_flows (uuid_group)",
                "CREATE TABLE metadata_repeat (uuid TEXT NOT NULL, period TEXT NOT NULL, is_limit INTEGER NOT NULL, quantity_repeats INTEGER, date_start TEXT NOT NULL, date_end TEXT, account_id TEXT NOT NULL, is_delete INTEGER NOT NULL, last_date TEXT NOT NULL, PRIMARY KEY(uuid), FOREIGN KEY(account_id) REFERENCES accounts(uuid) ON DELETE CASCADE)",
                "CREATE TABLE category (name TEXT NOT NULL PRIMARY KEY, `order` INTEGER NOT NULL)",
                "INSERT INTO users VALUES ('old', 'h', 's', NULL, '2024-01-01T00:00', 'ADMIN', 1, 0, '2024-01-01T00:00')",
                "INSERT INTO accounts VALUES ('acc', 'Карта', '₽', 'old', 0, '2024-01-01T00:00')",
                "INSERT INTO cash_flows VALUES ('f', NULL, '2999-01-01', 'rent', 'ЖКХ', -100, 0, 'acc', 0, '2024-01-01T00:00')",
                "INSERT INTO category VALUES ('Текучка', 1)",
            ).forEach(it::execSQL)
            // Setting user_version to 15 makes Room upgrade from that version when getDatabase
            // next opens the file.
            it.version = 15
        }
        val db = AppDatabase.getDatabase(context)
        // The old ADMIN subscription reads as PLUS after the upgrade.
        assertEquals(SubscriptionType.PLUS, db.userDao().getUserByLogin("old")?.subscription)
        // The existing cash flow comes out with remindOnDate set to true.
        assertEquals(true, db.cashFlowDao().getByUuid("f")?.remindOnDate)
        val categories = db.categoryDao().getActiveForUser("old")
        // The category that was already there stays first, and two new ones follow it. The first
        // is flagged as the default expense.
        assertEquals(listOf("Текучка", "Подписки", "Инвестиции"), categories.map { it.name })
        assertEquals(true, categories.first().isDefaultExpense)
    }
}
