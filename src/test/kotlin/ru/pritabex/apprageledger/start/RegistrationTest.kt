/*
 * Fills RegistrationActivity's login, password, confirmation and consent box, then submits. After
 * the profile-created toast, the test picks the password option in the quick-login dialog and
 * saves it. It then checks the calendar's user, the stored quick-login mode and the local user
 * row, and finally polls the server until it returns a salt for the new login.
 */
package ru.pritabex.apprageledger.start

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.RegistrationActivity
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.security.QuickLoginMode
import ru.pritabex.apprageledger.service.api.BackApiService

/** Registration with login and password creates the user here and on the server, then asks for the quick login and opens the calendar. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest : StartScreens() {

    @Test
    fun registeredUserIsKnownLocallyAndToTheServer() {
        val login = "r" + UUID.randomUUID().toString().take(8)
        // setup() drives the activity through create, start and resume, so its views can be filled
        // directly.
        val screen = Robolectric.buildActivity(RegistrationActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.username_reg).setText(login)
        screen.findViewById<EditText>(R.id.password_reg).setText("Secret-12")
        screen.findViewById<EditText>(R.id.confirm_password_reg).setText("Secret-12")
        screen.findViewById<CheckBox>(R.id.consent_check).isChecked = true
        screen.findViewById<Button>(R.id.registration_button_reg).performClick()

        toast("Профиль создан")
        val setup = dialogWith(app.getString(R.string.quick_login_password))
        // The option label may not be clickable itself. In that case click() presses its nearest
        // clickable ancestor.
        click(setup, app.getString(R.string.quick_login_password))
        setup.findViewById<android.view.View>(R.id.auth_dialog_save).performClick()

        val user = calendarUser()
        assertEquals(login, user.login)
        assertFalse(user.simpleReg)
        assertEquals(QuickLoginMode.PASSWORD, AuthPreferences.get(app))
        // The local row exists as soon as the calendar opens. Only the server side needs the
        // polling below.
        assertEquals(login, runBlocking { AppRepository(app).getUserByLogin(login) }?.login)
        // The server registration runs in the background after the local one.
        waitFor { runCatching { BackApiService(app).getUserSalt(login) }.getOrNull() }
    }
}
