package ru.pritabex.apprageledger.start

import ru.pritabex.apprageledger.forgetAppState
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.pritabex.apprageledger.CalendarActivity
import ru.pritabex.apprageledger.LoginActivity
import ru.pritabex.apprageledger.model.dto.UserDto
import stubs.backend.BackendServer
import stubs.keystore.AndroidKeyStoreProvider

/** What the start tests share: the host (key store, backend stand-in), a fresh database, and the main looper run until a condition holds. */
abstract class StartScreens {

    protected val app = RuntimeEnvironment.getApplication()

    @Before
    fun host() {
        AndroidKeyStoreProvider.install()
        BackendServer.shared
    }

    @After
    fun closeDatabase() {
        forgetAppState(app)
    }

    /** The app works on Dispatchers.IO: run the main looper until [get] answers. */
    protected fun <T> waitFor(seen: () -> Any? = { null }, get: () -> T?): T {
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(10)
        }
        error("timed out; seen: ${seen()}")
    }

    protected fun openLogin(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    /** The user the calendar is opened for (the extra "UserDto" of the next started CalendarActivity). */
    protected fun calendarUser(): UserDto = waitFor({ ShadowToast.getTextOfLatestToast() }) {
        shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == CalendarActivity::class.java.name }
    }.getSerializableExtra("UserDto") as UserDto

    /** The newest dialog once it shows a view with [text]. */
    protected fun dialogWith(text: String): Dialog = waitFor({ shadowOf(app).peekNextStartedActivity() ?: ShadowDialog.getLatestDialog() }) {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && find(it.window!!.decorView, text) != null }
    }

    protected fun click(dialog: Dialog, text: String) = find(dialog.window!!.decorView, text)!!.performClick()

    protected fun toast(text: String) = waitFor({ ShadowToast.getTextOfLatestToast() }) { ShadowToast.getTextOfLatestToast()?.takeIf { text in it } }

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text?.toString() == text -> if (view.parent is ViewGroup && !view.isClickable) clickableParent(view) else view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    private fun clickableParent(view: View): View = generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: view
}
