package ru.pritabex.apprageledger.service

import org.robolectric.RuntimeEnvironment
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.dto.SubscriptionChangeRequestDto
import ru.pritabex.apprageledger.model.dto.sync.SyncRequestDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.security.CredentialStore
import ru.pritabex.apprageledger.service.api.BackApiService
import ru.pritabex.apprageledger.service.api.NetworkException
import stubs.backend.BackendServer
import stubs.keystore.AndroidKeyStoreProvider

/** The app's own backend client (gzip, bearer, tokens in the encrypted store) against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BackApiServiceTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        BackendServer.shared
    }

    @Test
    fun registeredFreeUserLogsInWithTheHashAndStaysUnpaid() {
        val api = BackApiService(context)
        val login = "u" + UUID.randomUUID().toString().take(8)
        val (hash, salt) = PasswordService.Hasher.hashPassword("secret-1")
        val now = LocalDateTime.now()
        val account = Account("acc-$login", "Основной", userLogin = login, isDelete = false, lastDate = now)
        val flow = CashFlow("cf-$login", date = LocalDate.of(2025, 3, 1), description = "Кофе", category = "Еда",
            units = -250, isComplete = true, accountId = account.uuid, isDelete = false, lastDate = now)
        api.registration(User(login, hash, salt, null, now, regComplete = false, simpleReg = false, createDate = now),
            listOf(account), listOf(flow), emptyList())

        val serverSalt = api.getUserSalt(login)
        assertEquals(salt, serverSalt)
        val wrong = assertThrows(NetworkException::class.java) {
            api.login(login, PasswordService.Hasher.getHashWithKnownSalt("secret-2", serverSalt))
        }
        assertEquals(401, wrong.code)

        val data = api.login(login, PasswordService.Hasher.getHashWithKnownSalt("secret-1", serverSalt))
        assertEquals(SubscriptionType.FREE, data.user.subscription)
        assertEquals(listOf(flow), data.cashFlows)
        assertNotNull(CredentialStore.get(context)?.accessToken)

        assertEquals(SubscriptionType.FREE, api.getEntitlement().subscription)
        val paid = assertThrows(NetworkException::class.java) {
            api.changeSubscription(SubscriptionChangeRequestDto("PLUS"))
        }
        assertEquals(402, paid.code)
        val sync = assertThrows(NetworkException::class.java) {
            api.syncData(SyncRequestDto(login, now, listOf(account), emptyList(), emptyList()))
        }
        assertEquals("Синхронизация доступна с подпиской PLUS", sync.message)
    }
}
