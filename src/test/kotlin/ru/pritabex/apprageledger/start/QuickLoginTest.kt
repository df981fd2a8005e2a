/*
 * Before each test, a local user with a known password is created and saved as the current
 * session. Each test then sets the quick-login mode and opens LoginActivity. In PIN mode the
 * screen shows a code dialog. Each wrong code counts down the attempts left, the fifth wrong one
 * locks entry for 30 seconds, and during the lock even the right code is refused and no activity
 * starts. In QUICK mode the saved session alone opens the calendar.
 */
package ru.pritabex.apprageledger.start

import android.app.AlertDialog
import android.widget.EditText
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.security.CredentialStore
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.security.QuickLoginMode
import ru.pritabex.apprageledger.service.PasswordService

/** A user who logged in before opens the login screen and gets in by PIN, or by the saved session alone. */
@RunWith(RobolectricTestRunner::class)
class QuickLoginTest : StartScreens() {

    private val login = "q" + UUID.randomUUID().toString().take(8)

    @Before
    fun loggedInBefore() {
        val (hash, salt) = PasswordService.Hasher.hashPassword("Secret-12")
        runBlocking { AppRepository(app).createLocalUserWithData(login, hash, salt, false) }
        CredentialStore.saveLocal(app, login)
    }

    /**
     * The PIN and the mode are set before the screen opens, since it decides what to show on
     * opening. The returned function types a code and presses OK on the same dialog, so one dialog
     * serves several attempts.
     */
    private fun pinDialog(): (String) -> Unit {
        PinManager.setPin(app, "12345")
        AuthPreferences.set(app, QuickLoginMode.PIN)
        openLogin()
        val dialog = dialogWith("Введите код доступа") as AlertDialog
        return { code ->
            dialog.findViewById<EditText>(R.id.code_input).setText(code)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
    }

    @Test
    fun rightPinAfterAWrongOneOpensTheCalendar() {
        val enter = pinDialog()
        enter("11111")
        toast("Неверный код. Осталось попыток: 4")
        enter("12345")
        assertEquals(login, calendarUser().login)
    }

    @Test
    fun fiveWrongPinsLockForThirtySecondsAndTheRightPinIsThenRefused() {
        val enter = pinDialog()
        // The first four wrong codes leave 4, 3, 2 and then 1 attempts, and the toast is checked
        // after each.
        for (left in 4 downTo 1) {
            enter("11111")
            toast("Неверный код. Осталось попыток: $left")
        }
        // The fifth wrong code starts the lock instead of reporting 0 attempts left.
        enter("11111")
        toast("Слишком много попыток. Подождите 30 сек.")
        enter("12345")
        toast("Слишком много попыток. Подождите 2") // the lock runs on the wall clock: 29 s or a little less
        // Nothing was started, so the right PIN given during the lock did not open the calendar.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun quickModeOpensTheCalendarFromTheSavedSession() {
        AuthPreferences.set(app, QuickLoginMode.QUICK)
        openLogin()
        assertEquals(login, calendarUser().login)
    }
}
