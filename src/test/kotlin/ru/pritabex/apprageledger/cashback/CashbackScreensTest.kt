/*
 * Robolectric tests of the cashback category screen, opened both from a user intent and through
 * the launcher shortcut activity. The first test checks the FREE limits, upgrades the stored
 * subscription, then opens the screen again and adds a category through the bank picker and the
 * editor dialog before deleting it with undo. The second test stores a local login, lets the
 * shortcut activity start the screen, and replays that intent to check that the list is read-only.
 * The h1200dp qualifier gives a tall screen; the waits compare childCount, the rows laid out, with
 * the full count, so every row must fit at once.
 */
package ru.pritabex.apprageledger.cashback

import ru.pritabex.apprageledger.forgetAppState
import ru.pritabex.apprageledger.idleUntil
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.pritabex.apprageledger.CashBackActivity
import ru.pritabex.apprageledger.CashBackShortcutActivity
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.constants.CashbackDefaults
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.CredentialStore
import stubs.keystore.AndroidKeyStoreProvider

/** Cashback categories by bank, from the drawer's screen and from the launcher shortcut. */
@Config(qualifiers = "h1200dp")
@RunWith(RobolectricTestRunner::class)
class CashbackScreensTest {
    private val context = RuntimeEnvironment.getApplication()
    private val repo = AppRepository(context)

    /**
     * Clears the database and factory singletons after each test, even a failing one.
     */
    @After
    fun closeDatabase() {
        forgetAppState(context)
    }

    private fun guest(): UserDto = runBlocking {
        repo.createLocalUserWithData("guest", "guest", "guest", true)
        repo.getUserByLogin("guest")!!.toDto()
    }

    private fun stored() = runBlocking { repo.getCashbackCategories("guest") }
    /**
     * Runs pending main-looper work first, so a dialog opened by the last click is already the
     * latest one.
     */
    private fun dialog(): AlertDialog { shadowOf(Looper.getMainLooper()).idle(); return ShadowDialog.getLatestDialog() as AlertDialog }
    private fun AlertDialog.type(id: Int, text: String) = findViewById<TextView>(id)!!.setText(text)
    /**
     * A failed check leaves the editor open, so the same dialog can be corrected and saved again.
     */
    private fun AlertDialog.save() { getButton(AlertDialog.BUTTON_POSITIVE).performClick(); shadowOf(Looper.getMainLooper()).idle() }
    /**
     * Depth-first search for the first TextView whose text matches exactly; returns null if there
     * is none.
     */
    private fun View.withText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(CashBackActivity::class.java, intent).setup().get()
    private fun screen(user: UserDto) = open(Intent(context, CashBackActivity::class.java).putExtra(UserDto::class.simpleName, user))
    /**
     * The holder at [position] must already be laid out, otherwise the !! fails.
     */
    private fun swipe(list: RecyclerView, position: Int, direction: Int) {
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(list.findViewHolderForAdapterPosition(position)!!, direction)
    }

    @Test
    fun freeSeesTheDefaultsAndTogglesThemWhilePlusAddsByBankAndDeletesWithUndo() {
        val user = guest()
        var activity = screen(user)
        var list = activity.findViewById<RecyclerView>(R.id.cashback_list)
        idleUntil { list.childCount == CashbackDefaults.BASIC.size }

        // FREE may switch a category off, but neither add nor delete one.
        val first = stored().first()
        // A right swipe switches the first stored category off, which assumes row 0 shows
        // stored().first(); a left swipe and the add button only give the subscription toast.
        swipe(list, 0, ItemTouchHelper.RIGHT)
        idleUntil { stored().single { it.id == first.id }.isActive.not() }
        activity.findViewById<View>(R.id.cashback_add).performClick()
        assertEquals("Доступно с подпиской", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        swipe(list, 0, ItemTouchHelper.LEFT)
        assertEquals("Доступно с подпиской", ShadowToast.getTextOfLatestToast())
        assertEquals(CashbackDefaults.BASIC.size, stored().size)

        runBlocking { repo.updateUserSubscription("guest", SubscriptionType.PLUS) }
        // After the upgrade the screen is opened again with the same UserDto object, taken before
        // the upgrade.
        activity = screen(user)
        list = activity.findViewById(R.id.cashback_list)
        idleUntil { list.childCount == CashbackDefaults.BASIC.size }
        activity.findViewById<View>(R.id.cashback_add).performClick()
        (dialog().window!!.decorView.withText("Сбербанк")!!.parent as View).performClick()
        val editor = dialog()
        // Saving with an empty category gives the category error, 150 gives the range error, and
        // "7,5" with a comma is saved as 7.5 for bank key "sber".
        editor.save()
        assertEquals("Введите категорию", editor.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.cashback_edit_category_layout)!!.error)
        editor.type(R.id.cashback_edit_category, "Аптеки")
        editor.type(R.id.cashback_edit_percent, "150")
        editor.save()
        assertEquals("От 0 до 100", editor.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.cashback_edit_percent_layout)!!.error)
        editor.type(R.id.cashback_edit_percent, "7,5")
        editor.save()
        idleUntil { list.adapter!!.itemCount == CashbackDefaults.BASIC.size + 1 }
        val added = stored().single { it.category == "Аптеки" }
        assertEquals("sber" to 7.5, added.bankKey to added.percent)

        // Waits until every row is laid out, so every position below has a holder to search.
        idleUntil { list.childCount == list.adapter!!.itemCount }
        val position = (0 until list.adapter!!.itemCount).single { list.findViewHolderForAdapterPosition(it)!!.itemView.withText("Аптеки") != null }
        // A left swipe deletes the category for a PLUS user, and the snackbar's action brings it
        // back.
        swipe(list, position, ItemTouchHelper.LEFT)
        idleUntil { stored().none { it.category == "Аптеки" } }
        idleUntil { activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action) != null }
        activity.window.decorView.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        idleUntil { stored().any { it.category == "Аптеки" } }
    }

    @Test
    fun launcherShortcutOpensTheListReadOnlyForTheStoredLogin() {
        guest()
        // The defaults are stored here explicitly, because this test opens no screen as a PLUS or
        // FREE user first.
        runBlocking { repo.ensureCashbackDefaults("guest") }
        AndroidKeyStoreProvider.install()
        // The shortcut reads the stored local login, so it is saved before the shortcut activity
        // is built.
        CredentialStore.saveLocal(context, "guest")
        val shortcut = Robolectric.buildActivity(CashBackShortcutActivity::class.java).setup().get()
        idleUntil { shadowOf(shortcut).peekNextStartedActivity() != null }
        val intent = shadowOf(shortcut).nextStartedActivity
        assertEquals(CashBackActivity::class.java.name, intent.component!!.className)

        // The shortcut's intent is replayed into a real activity, since Robolectric only records
        // the start.
        val activity = open(intent)
        val list = activity.findViewById<RecyclerView>(R.id.cashback_list)
        idleUntil { list.childCount == CashbackDefaults.BASIC.size }
        // Read-only: no add button, no reminder card, no swipes, and a tap opens no editor.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cashback_add).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cashback_notification_card).visibility)
        assertTrue((0 until list.itemDecorationCount).none { list.getItemDecorationAt(it) is ItemTouchHelper })
        list.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Null means no dialog has been shown at all in this test.
        assertEquals(null, ShadowDialog.getLatestDialog())
    }
}
