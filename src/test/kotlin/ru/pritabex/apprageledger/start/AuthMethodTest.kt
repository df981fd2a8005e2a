/*
 * Checks the first password login of a local user who has not yet chosen a quick-login method. It
 * fills the login form on the screen from openLogin, picks PIN in the setup dialog, and enters a
 * code. It then expects CalendarActivity for that user, QuickLoginMode.PIN in AuthPreferences and
 * a PinManager that accepts the code. Helpers such as openLogin, dialogWith, click, calendarUser
 * and app are inherited from StartScreens.
 */
package ru.pritabex.apprageledger.start

import android.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.security.QuickLoginMode
import ru.pritabex.apprageledger.service.PasswordService

/** After the first password login the user picks PIN as the quick login and sets the code; both are stored. */
@RunWith(RobolectricTestRunner::class)
class AuthMethodTest : StartScreens() {

    @Test
    fun chosenPinMethodAndCodeAreStored() {
        // A random login keeps this user apart from anything else stored under app.
        val login = "m" + UUID.randomUUID().toString().take(8)
        val (hash, salt) = PasswordService.Hasher.hashPassword("Secret-12")
        // The local user is stored with a real hash and salt for "Secret-12", so the form's
        // password check can match.
        runBlocking { AppRepository(app).createLocalUserWithData(login, hash, salt, false) }
        val screen = openLogin()
        screen.findViewById<EditText>(R.id.username).setText(login)
        screen.findViewById<EditText>(R.id.password).setText("Secret-12")
        screen.findViewById<Button>(R.id.login_button).performClick()

        // The first dialog that offers the PIN option is the quick-login setup.
        val setup = dialogWith(app.getString(R.string.quick_login_pin))
        click(setup, app.getString(R.string.quick_login_pin))
        // Saving the choice should open the dialog where the code is made up.
        setup.findViewById<android.view.View>(R.id.auth_dialog_save).performClick()
        val code = dialogWith("Придумайте код доступа") as AlertDialog
        code.findViewById<EditText>(R.id.code_input).setText("24680")
        // Confirming the code should finish the login and open the calendar.
        code.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        assertEquals(login, calendarUser().login)
        assertEquals(QuickLoginMode.PIN, AuthPreferences.get(app))
        // The stored code is checked through PinManager itself.
        assertEquals(PinManager.VerifyResult.Success, PinManager.verify(app, "24680"))
    }
}
