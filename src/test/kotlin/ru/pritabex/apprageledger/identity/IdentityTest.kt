/*
 * Runs the calendar drawer's documents, logout, identity and security flows the way a user does,
 * under Robolectric. Each test builds a local user through the repository, and some also register
 * that user on the shared stub backend. The test then opens the calendar, clicks drawer items and
 * dialog buttons, and idles the main looper until toasts, dialogs or started activities show the
 * result. Assertions check both the local database through the repository and the server through
 * direct API calls. State is wiped after every test.
 */
package ru.pritabex.apprageledger.identity

import ru.pritabex.apprageledger.forgetAppState
import ru.pritabex.apprageledger.idleUntil
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.time.LocalDate
import java.time.LocalDateTime
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.entity.CashFlow
import java.util.UUID
import org.junit.Assert.assertThrows
import ru.pritabex.apprageledger.model.entity.LegalConsent
import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.service.api.BackApiService
import ru.pritabex.apprageledger.service.api.NetworkException
import stubs.backend.BackendServer
import com.google.android.material.textfield.TextInputLayout
import ru.pritabex.apprageledger.CalendarActivity
import ru.pritabex.apprageledger.DocumentsActivity
import ru.pritabex.apprageledger.LoginActivity
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.constants.LegalDocuments
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.fragments.ChangeIdentityDialogFragment
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.security.QuickLoginMode
import stubs.keystore.AndroidKeyStoreProvider

/** The drawer's documents, logout and security jobs, done as the user does them on the calendar. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class IdentityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repo = AppRepository(app)

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        // Only evaluated, its result discarded, so the shared backend stub is obtained before any
        // test talks to the server.
        BackendServer.shared
        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Gives the active network a Wi-Fi transport, so the connectivity the app checks appears
        // available.
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, wifi)
    }

    @After
    fun closeDatabase() {
        // Several tests reuse the same logins, such as bob and guest, so each test must start from
        // wiped app state.
        forgetAppState(app)
    }

    /** Opens the calendar for a new local user; with [password], one registered on the server and signed in there. */
    private fun open(login: String, guest: Boolean, password: String? = null, plus: Boolean = false): CalendarActivity {
        val user = runBlocking {
            // A real hash and salt are needed when a password is given, so that server login and
            // verifyPassword work. Otherwise the literal pair h and s is stored.
            val (hash, salt) = password?.let { repo.hashPassword(it) } ?: ("h" to "s")
            repo.createLocalUserWithData(login, hash, salt, guest)
            // Server registration reads the user row, so it has to follow local creation.
            if (password != null) repo.registerIdentityOnServer(repo.getUserByLogin(login)!!)
            if (plus) {
                // The stub server marks the login as Plus first. The local subscription update is
                // then requested, and getOrThrow fails the test if it reports failure.
                BackendServer.shared.makePlusForTest(login)
                repo.updateUserSubscription(login, SubscriptionType.PLUS).getOrThrow()
            }
            // Read again after the updates so the DTO carries the final subscription.
            repo.getUserByLogin(login)!!.toDto()
        }
        // The calendar takes its user from the extra keyed by the UserDto simple class name.
        val intent = Intent(app, CalendarActivity::class.java).putExtra(UserDto::class.simpleName, user)
        return Robolectric.buildActivity(CalendarActivity::class.java, intent).setup().get()
    }

    private fun drawer(activity: CalendarActivity, id: Int) {
        // Calls the selection listener with the menu item directly instead of opening the drawer.
        // The idle then runs whatever the handler posted.
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(id))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertLeftForLogin(activity: CalendarActivity) {
        val seen = mutableListOf<Intent>()
        // nextStartedActivity consumes one intent per call, so each one is kept in seen while
        // waiting. The wait ends once an intent aimed at LoginActivity has appeared.
        idleUntil { shadowOf(activity).nextStartedActivity?.let { seen += it }; seen.any { it.component?.className == LoginActivity::class.java.name } }
        // The collected intents become the failure message, showing what was started instead.
        assertTrue(seen.toString(), seen.any { it.component?.className == LoginActivity::class.java.name })
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * The index is the child position in the security sheet: tests use 0 for the PIN route, 1 for
     * password, 2 for email and 3 for account deletion.
     */
    private fun securityAction(activity: CalendarActivity, index: Int): AlertDialog {
        drawer(activity, R.id.nav_security)
        latestDialog().findViewById<LinearLayout>(R.id.security_actions)!!.getChildAt(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return latestDialog()
    }

    /**
     * Idles until the newest toast contains the text, so a caller can click and then wait without
     * idling itself.
     */
    private fun toast(text: String) = idleUntil { ShadowToast.getTextOfLatestToast()?.contains(text) == true }

    /**
     * Gives a fresh login such as "i3f2a9c1b" (i plus 8 UUID characters), so accounts left on the
     * shared server by other tests do not collide.
     */
    private fun login() = "i" + UUID.randomUUID().toString().take(8)

    @Test
    fun eachDocumentButtonOpensItsText() {
        val list = Robolectric.buildActivity(DocumentsActivity::class.java).setup().get()
        val buttons = listOf(R.id.legal_terms_button, R.id.legal_offer_button, R.id.legal_privacy_button)
        // The button order must match LegalDocuments.ALL, because the index pairs each button with
        // its document.
        buttons.forEachIndexed { index, id ->
            list.findViewById<Button>(id).performClick()
            // The intent the list started is fed into a second DocumentsActivity, which shows the
            // chosen document.
            val opened = Robolectric.buildActivity(DocumentsActivity::class.java,
                shadowOf(list).nextStartedActivity).setup().get()
            val doc = LegalDocuments.ALL[index]
            assertEquals(app.getString(doc.titleRes), opened.findViewById<TextView>(R.id.document_title).text.toString())
            val text = app.assets.open(doc.asset).bufferedReader().use { it.readText() }
            // Ensures the equality below cannot pass with two empty texts.
            assertTrue(text.isNotBlank())
            assertEquals(text, opened.findViewById<TextView>(R.id.document_text).text.toString())
        }
    }

    @Test
    fun drawerDocumentsOpensTheList() {
        val activity = open("guest", true)
        drawer(activity, R.id.nav_documents)
        assertEquals(DocumentsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun logoutFromTheDrawerWipesTheLocalUserAndOpensLogin() {
        val activity = open("guest", true)
        drawer(activity, R.id.nav_logout)
        // Confirms the logout dialog.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertLeftForLogin(activity)
        assertNull(runBlocking { repo.getUserByLogin("guest") })
    }

    @Test
    fun localProfileLoginChangeMovesAllItsRows() {
        val activity = open("bob", false)
        // A new non-guest user is expected to come with accounts; their uuids are compared after
        // the rename.
        val accounts = runBlocking { repo.getAllAccountsByLogin("bob") }
        assertTrue(accounts.isNotEmpty())
        val consents = AppDatabase.getDatabase(app).legalConsentDao()
        val categories = runBlocking {
            // A consent row and cashback defaults are added so that every table moved by the
            // rename has something in it.
            consents.insert(LegalConsent(userLogin = "bob", documentVersion = "1", acceptedAt = LocalDateTime.now()))
            repo.ensureCashbackDefaults("bob")
            repo.getCategoriesCount("bob")
        }
        assertTrue(categories > 0)
        ChangeIdentityDialogFragment.newInstance("bob").show(activity.supportFragmentManager, "change_identity")
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.identity_login)!!.setText("alice")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The rename finishes asynchronously, so the test waits until the new login can be read.
        idleUntil { runBlocking { repo.getUserByLogin("alice") } != null }

        assertNull(runBlocking { repo.getUserByLogin("bob") })
        // The same account uuids, in the same order, must now belong to alice.
        assertEquals(accounts.map { it.uuid }, runBlocking { repo.getAllAccountsByLogin("alice") }.map { it.uuid })
        assertTrue(runBlocking { repo.getAllAccountsByLogin("bob") }.isEmpty())
        assertEquals(categories, runBlocking { repo.getCategoriesCount("alice") })
        assertEquals(1, runBlocking { consents.getForUser("alice") }.size)
        assertTrue(runBlocking { repo.getCashbackCategories("alice") }.isNotEmpty())
    }

    @Test
    fun localAccountIsDeletedFromTheSecuritySheet() {
        val activity = open("bob", false)
        // Action 3 asks for confirmation; the positive button deletes the account.
        securityAction(activity, 3).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertLeftForLogin(activity)
        assertNull(runBlocking { repo.getUserByLogin("bob") })
    }

    @Test
    fun pinIsChangedFromTheSecuritySheetOnlyWithTheCurrentOneAndTwoEqualNewOnes() {
        val activity = open("bob", false)
        // With a PIN stored and PIN set as the quick login mode, action 0 leads to a dialog whose
        // extra view opens the three-field PIN form.
        PinManager.setPin(app, "11111")
        AuthPreferences.set(app, QuickLoginMode.PIN)
        securityAction(activity, 0)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.auth_dialog_extra).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = latestDialog()
        fun save(current: String, new: String, again: String) {
            dialog.findViewById<EditText>(R.id.current_pin)!!.setText(current)
            dialog.findViewById<EditText>(R.id.new_pin)!!.setText(new)
            dialog.findViewById<EditText>(R.id.confirm_pin)!!.setText(again)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }

        // New and confirmation differ only in the last digit, so the error lands on the
        // confirmation field.
        save("11111", "22222", "22223")
        assertEquals(app.getString(R.string.security_pins_mismatch),
            dialog.findViewById<TextInputLayout>(R.id.confirm_pin_layout)!!.error)
        // A wrong current PIN shows a toast and must leave the form open.
        save("99999", "22222", "22222")
        idleUntil { ShadowToast.getTextOfLatestToast()?.contains("Неверный код") == true }
        assertTrue(dialog.isShowing)
        save("11111", "22222", "22222")
        // Only the right current PIN with matching new ones closes the form.
        idleUntil { !dialog.isShowing }

        assertEquals(app.getString(R.string.security_pin_changed), ShadowToast.getTextOfLatestToast())
        assertEquals(PinManager.VerifyResult.Success, PinManager.verify(app, "22222"))
        // The old PIN must now be rejected.
        assertTrue(PinManager.verify(app, "11111") is PinManager.VerifyResult.Invalid)
    }

    @Test
    fun passwordIsChangedHereAndOnTheServerOnlyWithTheRightCurrentOne() {
        val login = login()
        val activity = open(login, false, "Secret-12")
        // The old hash is kept to prove later that the server no longer accepts it.
        val oldHash = runBlocking { repo.getUserByLogin(login)!!.hash }
        val dialog = securityAction(activity, 1)
        fun save(current: String) {
            dialog.findViewById<EditText>(R.id.current_password)!!.setText(current)
            dialog.findViewById<EditText>(R.id.new_password)!!.setText("Better-34")
            dialog.findViewById<EditText>(R.id.confirm_password)!!.setText("Better-34")
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }

        // The click is not idled here; the toast helper idles until the message shows.
        save("Wrong-12")
        toast("Текущий пароль неверен")
        assertTrue(dialog.isShowing)
        save("Secret-12")
        toast(app.getString(R.string.security_password_changed))

        val user = runBlocking { repo.getUserByLogin(login)!! }
        assertTrue(repo.verifyPassword("Better-34", user.hash, user.salt))
        // Logging in with the new hash must succeed on the server, and the old one must throw.
        BackApiService(app).login(login, user.hash)
        assertThrows(NetworkException::class.java) { BackApiService(app).login(login, oldHash) }
    }

    @Test
    fun emailTakenByAnotherUserIsRefusedAndAFreeOneIsKept() {
        val other = login()
        val now = LocalDateTime.now()
        // Another account is registered on the server with the email first, so that address is
        // taken.
        BackApiService(app).registration(User(other, "h", "s", "taken@example.com", now, regComplete = true,
            simpleReg = false, createDate = now), emptyList(), emptyList(), emptyList())
        val login = login()
        val activity = open(login, false, "Secret-12")
        val dialog = securityAction(activity, 2)
        fun save(email: String) {
            dialog.findViewById<EditText>(R.id.email)!!.setText(email)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }

        save("taken@example.com")
        // Formatted with an empty detail, the message is matched by contains, so any detail the
        // app appends still passes.
        toast(app.getString(R.string.security_operation_failed, ""))
        // A refused email leaves the local email null.
        assertNull(runBlocking { repo.getUserByLogin(login)!!.email })
        save("mine@example.com")
        toast(app.getString(R.string.security_email_changed))
        assertEquals("mine@example.com", runBlocking { repo.getUserByLogin(login)!!.email })
    }

    @Test
    fun registeredAccountIsDeletedOnTheServerToo() {
        val login = login()
        val activity = open(login, false, "Secret-12")
        securityAction(activity, 3).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertLeftForLogin(activity)
        assertNull(runBlocking { repo.getUserByLogin(login) })
        // Once the account is deleted on the server, asking it for the salt of that login throws.
        assertThrows(NetworkException::class.java) { BackApiService(app).getUserSalt(login) }
    }

    @Test
    fun paidUsersLogoutSendsTheirChangesToTheServerBeforeTheLocalCopyIsWiped() {
        val login = login()
        val activity = open(login, false, "Secret-12", plus = true)
        // The cash flow is written straight through the DAO, on the user's first account, so it
        // exists only locally until logout.
        val flow = CashFlow("cf-$login", date = LocalDate.now(), description = "Такси", category = "Еда", units = -300,
            isComplete = true, accountId = runBlocking { repo.getAllAccountsByLogin(login) }.first().uuid,
            isDelete = false, lastDate = LocalDateTime.now())
        runBlocking { AppDatabase.getDatabase(app).cashFlowDao().insertAll(listOf(flow)) }
        val hash = runBlocking { repo.getUserByLogin(login)!!.hash }
        drawer(activity, R.id.nav_logout)
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertLeftForLogin(activity)

        assertNull(runBlocking { repo.getUserByLogin(login) })
        BackApiService(app).login(login, hash)
        // Logout must have uploaded the local-only row before wiping it, so the server copy
        // contains its uuid.
        assertTrue(BackApiService(app).getAllData().cashFlows.any { it.uuid == flow.uuid })
    }
}
