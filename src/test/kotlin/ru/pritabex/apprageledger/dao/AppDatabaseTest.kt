package ru.pritabex.apprageledger.dao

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

    private fun user(login: String) = User(login, "h", "s", "$login@example.org", now, regComplete = true, simpleReg = false, createDate = now)

    private fun flow(uuid: String, units: Int, date: LocalDate = day, transferId: String? = null) = CashFlow(
        uuid = uuid, date = date, description = uuid, category = "Продукты", units = units, isComplete = false,
        accountId = "acc", isDelete = false, lastDate = now, transferId = transferId
    )

    /** The app's database is a process-wide singleton: close it and forget it between tests. */
    @After
    fun closeDatabase() {
        AppDatabase.getDatabase(context).close()
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun freshDatabaseOpensAndKeepsUsersAccountsAndCashFlows() = runBlocking {
        val db = AppDatabase.getDatabase(context)
        assertEquals(db, AppDatabase.getDatabase(context))
        db.userDao().insertUser(user("ann"))
        assertEquals(user("ann"), db.userDao().getUserByLogin("ann"))

        val account = Account("acc", "Карта", userLogin = "ann", isDelete = false, lastDate = now)
        db.accountDao().insert(account)
        val flows = db.cashFlowDao()
        flows.insertAll(listOf(flow("a", 500), flow("b", -200), flow("c", -50, day.plusDays(1)), flow("t", -100, transferId = "tr")))
        assertEquals(setOf("a", "b", "t"), flows.getAllCashFlowsByAccountIdAndIsDeleteFalseAndDate("acc", day).map { it.uuid }.toSet())
        assertEquals(200, flows.getBalanceUntil("acc", day))

        // A sync writes the account again: the row is updated in place and its cash flows stay.
        db.accountDao().insertAll(listOf(account.copy(label = "Наличные")))
        assertEquals(listOf("Наличные"), db.accountDao().getActiveByLogin("ann").map { it.label })
        assertEquals(4, flows.getAllCashFlowsByAccountId("acc").size)

        flows.updateDeleteStatusByIds(listOf("a", "t"), now)
        assertEquals(listOf("b"), flows.getAllCashFlowsByAccountIdAndIsDeleteFalseAndDate("acc", day).map { it.uuid })
        flows.restoreDeleteStatusByIds(listOf("a"), now)
        flows.restoreDeleteStatusByTransferId(transferId = "tr", updatedAt = now)
        assertEquals(200, flows.getBalanceUntil("acc", day))

        db.accountDao().deleteForUser("ann")
        assertEquals(0, flows.getAllCashFlowsByAccountId("acc").size)
        db.userDao().deleteByLogin("ann")
        assertNull(db.userDao().getUserByLogin("ann"))
    }

    @Test
    fun databaseOfVersion53IsMigratedAndOldTiersReadAsPlus() = runBlocking {
        AppDatabase.getDatabase(context).userDao().insertUser(user("bob"))
        closeDatabase()
        // Turn the file back into a version 53 one: no warranties, no tracked subscriptions, old tier name.
        SQLiteDatabase.openDatabase(context.getDatabasePath("grossbuh_db").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("DROP TABLE warranties")
            it.execSQL("DROP TABLE tracked_subscriptions")
            it.execSQL("UPDATE users SET subscription = 'BASE'")
            it.version = 53
        }
        val db = AppDatabase.getDatabase(context)
        assertEquals(SubscriptionType.PLUS, db.userDao().getUserByLogin("bob")?.subscription)
        assertEquals(emptyList<Any>(), db.warrantyDao().getActive("bob"))
        assertEquals(emptyList<Any>(), db.trackedSubscriptionDao().getActive("bob"))
    }
}
