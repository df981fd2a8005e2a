package ru.pritabex.apprageledger.start

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.pritabex.apprageledger.repository.AppRepository

/** A new device, the welcome dialog answered Нет → Нет, opens the calendar of a guest with its master account. */
@RunWith(RobolectricTestRunner::class)
class GuestProfileTest : StartScreens() {

    @Test
    fun welcomeDialogNoNoOpensTheCalendarOfAGuest() {
        openLogin()
        click(dialogWith("У Вас есть учётная запись?"), "Нет")
        click(dialogWith("🔐 Хотите защитить вход паролем?"), "Нет")

        val user = calendarUser()
        assertTrue(user.simpleReg)
        val accounts = runBlocking { AppRepository(app).getAllAccountsByLogin(user.login) }
        assertEquals(listOf("Мастер-счёт"), accounts.map { it.label })
    }
}
