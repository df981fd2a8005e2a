/*
 * Drives LoginActivity's password login in two cases. In the first, the user exists only in the
 * local database. Another login's session and a PIN are planted, a wrong password is refused with
 * a toast and leaves both in place, and the right password leads through the quick-login setup
 * dialog to the calendar. In the second, the user exists only on BackendServer as a PLUS account
 * with one account of its own, and logging in brings that plan and that account onto the device.
 */
package ru.pritabex.apprageledger.start

import android.widget.Button
import android.widget.EditText
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.pritabex.apprageledger.LoginActivity
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.CredentialStore
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.service.PasswordService
import ru.pritabex.apprageledger.service.api.BackApiService
import stubs.backend.BackendServer

/** Password login, offline against the local user, or through the server for a user the device doesn't hold. */
@RunWith(RobolectricTestRunner::class)
class PasswordLoginTest : StartScreens() {

    /**
     * "p" plus the first eight characters of a random UUID, e.g. "p3f9a1c2e". JUnit builds a new
     * instance for each test method, so each test gets its own login.
     */
    private val login = "p" + UUID.randomUUID().toString().take(8)

    /**
     * Fills both fields and presses the button. The outcome arrives later on the main looper, so
     * callers wait on a toast, a dialog or the started activity.
     */
    private fun LoginActivity.logIn(password: String) {
        findViewById<EditText>(R.id.username).setText(login)
        findViewById<EditText>(R.id.password).setText(password)
        findViewById<Button>(R.id.login_button).performClick()
    }

    /** Answers the quick-login setup that follows a first password login. */
    private fun chooseQuickLogin() {
        // Waits for the newest dialog that shows the quick-login "quick" option text, then presses
        // save without picking an option, so the dialog's current choice is kept.
        val setup = dialogWith(app.getString(R.string.quick_login_quick))
        setup.findViewById<android.view.View>(R.id.auth_dialog_save).performClick()
    }

    @Test
    fun localUserUnknownToTheServerLogsInOfflineAfterAWrongPassword() {
        // hashPassword returns the hash and salt as a pair. They are stored with the new local
        // user, whose last argument is false.
        val (hash, salt) = PasswordService.Hasher.hashPassword("Secret-12")
        runBlocking { AppRepository(app).createLocalUserWithData(login, hash, salt, false) }
        val screen = openLogin()
        // Planted only after the screen is open, so the screen starts without this session. It is
        // the state the refused login must leave untouched.
        CredentialStore.saveLocal(app, "other")
        PinManager.setPin(app, "12345")

        // Differs from the stored password by its last digit.
        screen.logIn("Secret-13")
        toast("Ошибка входа: Введен неверный пароль")
        // A refused password leaves the other account's session and PIN in place.
        assertEquals("other", CredentialStore.get(app)?.login)
        assertEquals(PinManager.VerifyResult.Success, PinManager.verify(app, "12345"))
        // The right password. A first password login passes through the quick-login setup before
        // the calendar starts.
        screen.logIn("Secret-12")
        chooseQuickLogin()
        assertEquals(login, calendarUser().login)
    }

    @Test
    fun paidUserTheDeviceDoesNotHoldLogsInThroughTheServer() {
        val (hash, salt) = PasswordService.Hasher.hashPassword("Secret-12")
        val now = LocalDateTime.now()
        // The user and its single account are written on the server only. The local database never
        // receives them here.
        BackApiService(app).registration(User(login, hash, salt, null, now, regComplete = true, simpleReg = false, createDate = now),
            listOf(Account("acc-$login", "Основной", userLogin = login, isDelete = false, lastDate = now)), emptyList(), emptyList())
        BackendServer.shared.makePlusForTest(login)

        // The device holds no such user, so the login can only succeed through the server. The
        // checks then read the plan and the accounts that came back.
        openLogin().logIn("Secret-12")
        chooseQuickLogin()
        assertEquals(SubscriptionType.PLUS, calendarUser().subscription)
        assertEquals(listOf("Основной"), runBlocking { AppRepository(app).getAllAccountsByLogin(login) }.map { it.label })
    }
}
