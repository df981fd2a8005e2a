package ru.pritabex.apprageledger.service

import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.security.CredentialStore
import ru.pritabex.apprageledger.service.api.BackApiService
import ru.pritabex.apprageledger.service.api.NetworkException
import stubs.backend.BackendServer
import stubs.keystore.AndroidKeyStoreProvider

/** First pull of an account onto an empty device, and sync, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class SyncServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer.shared
    private val login = "u" + UUID.randomUUID().toString().take(8)
    private val now = LocalDateTime.now()
    private val account = Account("acc-$login", "Основной", userLogin = login, isDelete = false, lastDate = now)
    private val db get() = AppDatabase.getDatabase(app)

    @Before
    fun installKeystore() = AndroidKeyStoreProvider.install()

    @After
    fun closeDatabase() {
        db.close()
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun flow(description: String) = CashFlow("cf-" + UUID.randomUUID(), date = LocalDate.of(2025, 3, 1),
        description = description, category = "Еда", units = -250, isComplete = true, accountId = account.uuid,
        isDelete = false, lastDate = LocalDateTime.now())

    /** What another device sends when it registers the account with its data. */
    private fun registeredElsewhere(password: String): CashFlow {
        val (hash, salt) = PasswordService.Hasher.hashPassword(password)
        val flow = flow("Кофе")
        BackApiService(app).registration(User(login, hash, salt, null, now, regComplete = true, simpleReg = false,
            createDate = now), listOf(account), listOf(flow), emptyList())
        return flow
    }

    /** The server half of a password login on this device, then the first pull of the data. */
    private fun pull(password: String) = runBlocking {
        val api = BackApiService(app)
        val salt = api.getUserSalt(login)
        val hash = PasswordService.Hasher.getHashWithKnownSalt(password, salt)
        SyncService(app).primarySync(api.login(login, hash), hash, salt)
    }

    @Test
    fun paidAccountIsPulledOntoAnEmptyDeviceAndAnUnpaidOneIsRefused() {
        val flow = registeredElsewhere("pass-1")
        assertThrows(SubscriptionRequiredException::class.java) { pull("pass-1") }
        assertNull(runBlocking { db.userDao().getUserByLogin(login) })

        server.makePlusForTest(login)
        pull("pass-1")
        assertEquals(SubscriptionType.PLUS, runBlocking { db.userDao().getUserByLogin(login) }?.subscription)
        assertEquals(flow, runBlocking { db.cashFlowDao().getByUuid(flow.uuid) })
    }

    @Test
    fun expiredAccessTokenIsRefreshedBeforeSync() {
        registeredElsewhere("pass-1")
        server.makePlusForTest(login)
        pull("pass-1")
        val added = flow("Такси")
        runBlocking { db.cashFlowDao().insertAll(listOf(added)) }
        val old = CredentialStore.get(app)!!
        // The access token runs out on both sides; the device learns it from its stored expiry.
        server.expireAccessForTest(login)
        CredentialStore.save(app, login, old.accessToken!!, old.refreshToken!!, 1)

        val result = runBlocking { SyncService(app).synchronizeData(db.userDao().getUserByLogin(login)!!.toDto()) }

        assertTrue(result.exceptionOrNull().toString(), result.isSuccess)
        assertNotEquals(old.accessToken, CredentialStore.get(app)!!.accessToken)
        assertTrue(BackApiService(app).getAllData().cashFlows.contains(added))
        // The refresh spent the old refresh token (a new login would have left it valid).
        assertThrows(NetworkException::class.java) { BackApiService(app).refreshTokens(login, old.refreshToken!!) }
    }
}
