/*
 * Runs password login and sync against the shared BackendServer stub. registeredElsewhere plays
 * another device that registers the account with one account and one cash flow. passwordLogin then
 * drives UserService.runAuthentication on a bare FragmentActivity, and the tests check what lands
 * in the local database, the toasts and CredentialStore. setUp installs the keystore stub and
 * reports Wi-Fi on the active network before each test.
 */
package ru.pritabex.apprageledger.service

import ru.pritabex.apprageledger.forgetAppState
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import ru.pritabex.apprageledger.CalendarActivity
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

/** Password login on a device without the account, and sync, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginAndSyncTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = BackendServer.shared
    /**
     * The server is shared between tests, so each test instance gets a random login and cannot
     * collide with another.
     */
    private val login = "u" + UUID.randomUUID().toString().take(8)
    private val now = LocalDateTime.now()
    /**
     * The account is registered on the server and later expected to come down to the device under
     * the same uuid.
     */
    private val account = Account("acc-$login", "Основной", userLogin = login, isDelete = false, lastDate = now)

    @After
    fun closeDatabase() {
        forgetAppState(app)
    }

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        // Gives the active network Wi-Fi transport, so the code under test sees a connection.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
    }

    private fun flow(description: String) = CashFlow("cf-" + UUID.randomUUID(), date = LocalDate.of(2025, 3, 1),
        description = description, category = "Еда", units = -250, isComplete = true, accountId = account.uuid,
        isDelete = false, lastDate = LocalDateTime.now())

    /** What another device sends when it registers the account with its data. */
    private fun registeredElsewhere(password: String): CashFlow {
        // The hash and salt are made the same way as elsewhere in the app, so a login with the
        // same password matches.
        val (hash, salt) = PasswordService.Hasher.hashPassword(password)
        val flow = flow("Кофе")
        // The last list is empty; the call sends the user, the one account and the one cash flow.
        BackApiService(app).registration(User(login, hash, salt, null, now, regComplete = true, simpleReg = false,
            createDate = now), listOf(account), listOf(flow), emptyList())
        return flow
    }

    private fun passwordLogin(password: String): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        runBlocking {
            // Runs to completion inside runBlocking, so its toasts and any started activity can be
            // checked at once.
            UserService(activity).runAuthentication(activity, login, ProgressBar(activity), activity.window, false,
                activity.lifecycleScope, password)
        }
        return activity
    }

    /**
     * Reads the user straight from the DAO; null means the login left nothing on the device.
     */
    private fun localUser() = runBlocking { AppDatabase.getDatabase(app).userDao().getUserByLogin(login) }

    @Test
    fun passwordLoginOnAnEmptyDeviceGetsThePaidUsersDataFromTheServer() {
        val flow = registeredElsewhere("pass-1")
        server.makePlusForTest(login)

        val activity = passwordLogin("pass-1")

        // A successful login opens CalendarActivity.
        assertEquals(CalendarActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertEquals(SubscriptionType.PLUS, localUser()?.subscription)
        // The downloaded cash flow must be equal to the one the other device sent.
        assertEquals(flow, runBlocking { AppDatabase.getDatabase(app).cashFlowDao().getByUuid(flow.uuid) })
    }

    @Test
    fun wrongPasswordAndUnpaidFirstLoginAreRefused() {
        registeredElsewhere("pass-1")

        passwordLogin("pass-2")
        // A wrong password is refused with a toast.
        assertEquals("Неверный логин или пароль", ShadowToast.getTextOfLatestToast())

        passwordLogin("pass-1")
        // The correct password is still refused while the account is not PLUS.
        assertEquals("Доступно с подпиской", ShadowToast.getTextOfLatestToast())
        // The refused first login leaves no local user.
        assertNull(localUser())
    }

    @Test
    fun expiredAccessTokenIsRefreshedBeforeSync() {
        registeredElsewhere("pass-1")
        server.makePlusForTest(login)
        passwordLogin("pass-1")
        val added = flow("Такси")
        // An entry added only on this device. The sync must upload it.
        runBlocking { AppDatabase.getDatabase(app).cashFlowDao().insertAll(listOf(added)) }
        // Keeps the pre-expiry tokens to compare against after the sync.
        val old = CredentialStore.get(app)!!
        // The access token runs out on both sides; the device learns it from its stored expiry.
        server.expireAccessForTest(login)
        // Saves the same tokens again with an expiry value of 1. As the comment above says, this
        // tells the device the access token has run out.
        CredentialStore.save(app, login, old.accessToken!!, old.refreshToken!!, 1)

        val result = runBlocking { SyncService(app).synchronizeData(localUser()!!.toDto()) }

        // The failure message is the exception text, so a failed sync shows why it failed.
        assertTrue(result.exceptionOrNull().toString(), result.isSuccess)
        // The sync got a new access token before it ran.
        assertNotEquals(old.accessToken, CredentialStore.get(app)!!.accessToken)
        // The server's full data now contains the entry that was added on the device.
        assertTrue(BackApiService(app).getAllData().cashFlows.contains(added))
        // The refresh spent the old refresh token (a new login would have left it valid).
        assertThrows(NetworkException::class.java) { BackApiService(app).refreshTokens(login, old.refreshToken!!) }
    }
}
