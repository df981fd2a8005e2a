package ru.pritabex.apprageledger.identity

import ru.pritabex.apprageledger.forgetAppState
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
import ru.pritabex.apprageledger.CalendarActivity
import ru.pritabex.apprageledger.DocumentsActivity
import ru.pritabex.apprageledger.LoginActivity
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.constants.LegalDocuments
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.fragments.ChangeIdentityDialogFragment
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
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
    }

    @After
    fun closeDatabase() {
        forgetAppState(app)
    }

    private fun idleUntil(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) shadowOf(Looper.getMainLooper()).idle()
    }

    private fun open(login: String, guest: Boolean): CalendarActivity {
        val user = runBlocking {
            repo.createLocalUserWithData(login, "h", "s", guest)
            repo.getUserByLogin(login)!!.toDto()
        }
        val intent = Intent(app, CalendarActivity::class.java).putExtra(UserDto::class.simpleName, user)
        return Robolectric.buildActivity(CalendarActivity::class.java, intent).setup().get()
    }

    private fun drawer(activity: CalendarActivity, id: Int) {
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(id))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun assertLeftForLogin(activity: CalendarActivity) {
        val seen = mutableListOf<Intent>()
        idleUntil { shadowOf(activity).nextStartedActivity?.let { seen += it }; seen.any { it.component?.className == LoginActivity::class.java.name } }
        assertTrue(seen.toString(), seen.any { it.component?.className == LoginActivity::class.java.name })
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun eachDocumentButtonOpensItsText() {
        val list = Robolectric.buildActivity(DocumentsActivity::class.java).setup().get()
        val buttons = listOf(R.id.legal_terms_button, R.id.legal_offer_button, R.id.legal_privacy_button)
        buttons.forEachIndexed { index, id ->
            list.findViewById<Button>(id).performClick()
            val opened = Robolectric.buildActivity(DocumentsActivity::class.java,
                shadowOf(list).nextStartedActivity).setup().get()
            val doc = LegalDocuments.ALL[index]
            assertEquals(app.getString(doc.titleRes), opened.findViewById<TextView>(R.id.document_title).text.toString())
            val text = app.assets.open(doc.asset).bufferedReader().use { it.readText() }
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
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertLeftForLogin(activity)
        assertNull(runBlocking { repo.getUserByLogin("guest") })
    }

    @Test
    fun localProfileLoginChangeMovesAllItsRows() {
        val activity = open("bob", false)
        val accounts = runBlocking { repo.getAllAccountsByLogin("bob") }
        assertTrue(accounts.isNotEmpty())
        ChangeIdentityDialogFragment.newInstance("bob").show(activity.supportFragmentManager, "change_identity")
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.identity_login)!!.setText("alice")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { runBlocking { repo.getUserByLogin("alice") } != null }

        assertNull(runBlocking { repo.getUserByLogin("bob") })
        assertEquals(accounts.map { it.uuid }, runBlocking { repo.getAllAccountsByLogin("alice") }.map { it.uuid })
        assertTrue(runBlocking { repo.getAllAccountsByLogin("bob") }.isEmpty())
    }

    @Test
    fun localAccountIsDeletedFromTheSecuritySheet() {
        val activity = open("bob", false)
        drawer(activity, R.id.nav_security)
        val actions = latestDialog().findViewById<LinearLayout>(R.id.security_actions)!!
        actions.getChildAt(actions.childCount - 1).performClick()
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertLeftForLogin(activity)
        assertNull(runBlocking { repo.getUserByLogin("bob") })
    }
}
