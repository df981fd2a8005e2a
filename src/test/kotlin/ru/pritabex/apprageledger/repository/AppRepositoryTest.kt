/*
 * Tests AppRepository against the real local database: cash flow reads by day, soft deletion and
 * restore, the FREE plan limits that PLUS lifts, the order the user sets for categories and
 * accounts, and transfer pairs and series. Each test creates a guest with createLocalUserWithData,
 * which starts with one account and sample entries, and forgetAppState clears everything
 * afterwards.
 */
package ru.pritabex.apprageledger.repository

import ru.pritabex.apprageledger.forgetAppState
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.MetadataRepeat
import java.time.LocalDate
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class AppRepositoryTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repo = AppRepository(context)
    /**
     * One timestamp shared by every lastDate the test writes.
     */
    private val now = LocalDateTime.now()
    // The guest's sample entries are dated today; the test's own entries go to tomorrow.
    private val day = LocalDate.now().plusDays(1)

    @After
    fun closeDatabase() {
        forgetAppState(context)
    }

    private fun guest(login: String = "guest"): String = runBlocking {
        repo.createLocalUserWithData(login, login, login, true)
        // single() fails the test unless the new guest has exactly one active account; its uuid
        // becomes the default account.
        repo.getActiveAccountsByLogin(login).single().uuid
    }

    /**
     * A cash flow dated tomorrow. Each test passes its own uuid, account and signed amount.
     */
    private fun flow(uuid: String, account: String, units: Int) = CashFlow(
        uuid = uuid, date = day, description = uuid, category = "Кафе", units = units, isComplete = false,
        accountId = account, isDelete = false, lastDate = now
    )

    @Test
    fun guestGetsAnAccountAndItsCashFlowIsReadBackForItsDayThenDeletedAndRestored() = runBlocking {
        val account = guest()
        assertEquals(SubscriptionType.FREE, repo.getUserByLogin("guest")!!.subscription)
        repo.insertCashFlow(flow("coffee", account, -150))
        // Asking for the range day..day returns only the coffee entry, so the range includes both
        // of its ends.
        assertEquals(listOf("coffee"), repo.getAllCashFlowsByAccountIdAndDateRange(account, day, day).map { it.uuid })

        repo.updateDeleteStatus("coffee", true, now)
        // A soft-deleted entry drops out of the day's results.
        assertEquals(emptyList<CashFlow>(), repo.getAllCashFlowsByAccountIdAndDateRange(account, day, day))
        repo.updateDeleteStatus("coffee", false, now)
        assertEquals(-150, repo.getAllCashFlowsByAccountIdAndDateRange(account, day, day).single().units)
    }

    @Test
    fun freeTierLimitsAccountsSeriesCategoriesAndRemindersUntilPlus() = runBlocking {
        val account = guest()
        // The guest already has one account, so these two make three, and both are allowed.
        assertTrue(repo.createAccount("guest", "Карта").isSuccess)
        assertTrue(repo.createAccount("guest", "Вклад").isSuccess)
        // The fourth account is refused on FREE, with a message about the subscription.
        assertEquals("Доступно с подпиской", repo.createAccount("guest", "Четвёртый").exceptionOrNull()?.message)

        fun series(id: String) = MetadataRepeat(id, "Ежедневно", true, 2, day, day.plusDays(1), account, false, now)
        (1..3).forEach { repo.saveRepeatSeries(series("s$it"), listOf(flow("f$it", account, -10).copy(uuidGroup = "s$it"))) }
        // saveRepeatSeries throws instead of returning a Result, so runCatching captures the
        // refusal of the fourth series.
        val fourth = runCatching { repo.saveRepeatSeries(series("s4"), emptyList()) }
        assertEquals("Доступно с подпиской", fourth.exceptionOrNull()?.message)
        // The refused series leaves no metadata row.
        assertEquals(null, repo.getMetadataRepeatById("s4"))

        assertEquals("Доступно с подпиской", repo.createCategory("guest", "Хобби", "CAT_MONEY").exceptionOrNull()?.message)
        // On FREE, adding a reminder fails.
        assertTrue(repo.addReminder("guest", 9, 30).isFailure)

        // After the upgrade to PLUS, the category, the reminder and the fourth series that were
        // refused all go through.
        repo.updateUserSubscription("guest", SubscriptionType.PLUS)
        assertEquals("Хобби", repo.createCategory("guest", "Хобби", "CAT_MONEY").getOrThrow().name)
        assertEquals(9, repo.addReminder("guest", 9, 30).getOrThrow().hour)
        repo.saveRepeatSeries(series("s4"), emptyList())
        assertEquals("s4", repo.getMetadataRepeatById("s4")?.uuid)
    }

    @Test
    fun categoriesAndAccountsTakeTheOrderTheUserGives() = runBlocking {
        val master = guest()
        val visible = repo.getAllCategoriesSortedOrder("guest").map { it.uuid }
        assertEquals(8, visible.size) // FREE sees its total category limit
        // The new order is given as the full list of visible uuids, reversed; reading back must
        // return exactly that order.
        repo.reorderCategories("guest", visible.reversed()).getOrThrow()
        assertEquals(visible.reversed(), repo.getAllCategoriesSortedOrder("guest").map { it.uuid })

        val card = repo.createAccount("guest", "Карта").getOrThrow().uuid
        // Puts the new card ahead of the account the guest started with.
        repo.reorderAccounts("guest", listOf(card, master)).getOrThrow()
        assertEquals(listOf(card, master), repo.getActiveAccountsByLogin("guest").map { it.uuid })
    }

    @Test
    fun transferIsAMinusPlusPairDeletedAndRestoredTogetherAndASeriesIsCutFromADate() = runBlocking {
        val from = guest()
        val to = repo.createAccount("guest", "Карта").getOrThrow().uuid
        // A one-off transfer of 500 from the guest's account to the card, dated tomorrow.
        repo.saveTransfer("guest", null, from, to, day, 500, null, null, 1, false).getOrThrow()
        val out = repo.getAllCashFlowsByAccountIdAndDateRange(from, day, day).single()
        val into = repo.getAllCashFlowsByAccountIdAndDateRange(to, day, day).single()
        // The amount is written as -500 on the source and +500 on the target, and both rows carry
        // the same transferId.
        assertEquals(-500 to 500, out.units to into.units)
        assertEquals(out.transferId, into.transferId)

        // Deleting by transferId hides both rows at once.
        repo.deleteTransfer(out.transferId!!).getOrThrow()
        assertTrue(repo.getAllCashFlowsByAccountIdAndDateRange(from, day, day).isEmpty())
        assertTrue(repo.getAllCashFlowsByAccountIdAndDateRange(to, day, day).isEmpty())
        repo.restoreDeletedTransfer(out.transferId!!).getOrThrow()
        // Restoring brings both rows of the pair back.
        assertEquals(2, repo.getTransferPair(out.transferId!!).count { !it.isDelete })

        repo.saveTransfer("guest", null, from, to, day, 100, "Копилка", "Ежедневно", 3, false).getOrThrow()
        // The series id is read from the +100 row on the target account. Rows from the first
        // transfer (500 units) are skipped.
        val seriesId = repo.getAllCashFlowsByAccountIdAndDateRange(to, day, day.plusDays(2)).first { it.units == 100 }.uuidGroup!!
        repo.deleteTransferSeriesFromDate(seriesId, day.plusDays(1)).getOrThrow()
        // After the cut, the only rows left undeleted in the group are the two on the first day,
        // one per account.
        assertEquals(listOf(day, day), repo.getAllCashFlowsByGroupId(seriesId).filter { !it.isDelete }.map { it.date })
    }
}
