package ru.pritabex.apprageledger.service

import java.time.LocalDateTime
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.dto.SubscriptionChangeRequestDto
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
    fun wrongPasswordIsRefusedAndAPaidPlanCannotBeBought() {
        val api = BackApiService(context)
        val login = "u" + UUID.randomUUID().toString().take(8)
        val (hash, salt) = PasswordService.Hasher.hashPassword("secret-1")
        val now = LocalDateTime.now()
        api.registration(User(login, hash, salt, null, now, regComplete = false, simpleReg = false, createDate = now),
            emptyList(), emptyList(), emptyList())

        val wrong = assertThrows(NetworkException::class.java) {
            api.login(login, PasswordService.Hasher.getHashWithKnownSalt("secret-2", api.getUserSalt(login)))
        }
        assertEquals("Неверный логин или пароль", wrong.message)
        assertNull(CredentialStore.get(context))

        api.login(login, hash)
        assertEquals(SubscriptionType.FREE, api.getEntitlement().subscription)
        val paid = assertThrows(NetworkException::class.java) {
            api.changeSubscription(SubscriptionChangeRequestDto("PLUS"))
        }
        assertEquals("Оплата недоступна — тариф не изменён", paid.message)
    }
}
