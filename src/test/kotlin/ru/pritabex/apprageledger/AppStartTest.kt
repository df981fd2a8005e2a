/*
 * Starts the app under Robolectric with native graphics. The launch intent builds SplashActivity,
 * and the main looper is advanced until it has started the next activity. That activity is then
 * built and its welcome dialog awaited. Before each test, host installs the key store provider and
 * touches the shared backend stub; forgetAppState clears app state after it. Texts come from the
 * visible TextViews of both windows. The screenshot draws the dialog centred over the activity's
 * decor view.
 */
package ru.pritabex.apprageledger

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.keystore.AndroidKeyStoreProvider
import java.io.File
import java.time.Duration

/**
 * The start, as the host starts the app: the manifest's LAUNCHER activity, then the screen it opens.
 * The README's start command runs this class: it prints the first screen's texts and writes a PNG of it
 * to app/target/start/first-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun host() {
        AndroidKeyStoreProvider.install()
        // The value is unused; the read only touches BackendServer's shared instance before any
        // activity starts.
        BackendServer.shared
    }

    @After
    fun forget() = forgetAppState(app)

    @Test
    fun launcherOpensTheLoginScreenThatWelcomesANewDevice() {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(SplashActivity::class.java, launch).setup()
        // Advances the main looper's clock by 700 ms so that posted and delayed work due by then
        // runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        // nextStartedActivity is null when nothing was started. The next line then fails with a
        // NullPointerException rather than an assertion message.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        // getLatestDialog stays null until the login screen has shown its dialog, hence the
        // polling.
        val dialog = waitFor { ShadowDialog.getLatestDialog() }
        val texts = texts(login.window.decorView) + texts(dialog.window!!.decorView)
        println("First screen: " + texts.joinToString(" | "))
        assertTrue(texts.contains("У Вас есть учётная запись?"))

        val root = login.window.decorView
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(shot))
        dialog.window!!.decorView.let { d ->
            val canvas = android.graphics.Canvas(shot)
            // Centres the dialog: with a 1080-wide root and a 900-wide dialog, the canvas shifts
            // 90 px right.
            canvas.translate((root.width - d.width) / 2f, (root.height - d.height) / 2f)
            d.draw(canvas)
        }
        // The path is relative to the working directory, and mkdirs creates target/start when it
        // is absent.
        val file = File("target/start/first-screen.png").apply { parentFile.mkdirs() }
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }

    private fun texts(view: View): List<String> = when {
        // Hidden subtrees are skipped, because INVISIBLE and GONE both fail this check.
        view.visibility != View.VISIBLE -> emptyList()
        // A TextView yields at most one non-blank text. Button is a TextView, so its label counts
        // too.
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The screens load from the database off the main thread: run the main looper until [get] answers. */
    private fun <T> waitFor(get: () -> T?): T {
        // 500 rounds with a 10 ms sleep allow about five seconds of real time before the error.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(10)
        }
        error("timed out")
    }
}
