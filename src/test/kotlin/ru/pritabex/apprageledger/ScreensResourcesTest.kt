/*
 * Checks resources under Robolectric without starting activities, inflating layouts and reading
 * assets through the application or a themed wrapper of it. Binding classes are found by
 * reflection from R.layout field names. Activity layouts are derived from manifest activity names
 * by a naming rule. The drawer is checked after applyFontToAllItems. The fixed counts 66 and 13,
 * and the list of two screens without layouts, must change when layouts, menu items or activities
 * change.
 */
package ru.pritabex.apprageledger

import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.pritabex.apprageledger.constants.BankIcons
import ru.pritabex.apprageledger.constants.Banks
import ru.pritabex.apprageledger.constants.LegalDocuments
import ru.pritabex.apprageledger.extension.applyFontToAllItems

@RunWith(RobolectricTestRunner::class)
class ScreensResourcesTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Layouts that resolve theme attributes need a themed context, so inflation here goes through
     * this wrapper.
     */
    private val themed = ContextThemeWrapper(app, R.style.Theme_AppRageLedger)

    /** Each committed view binding inflates its layout and finds every view it binds, of its class. */
    @Test
    fun everyLayoutInflatesAndBindsUnderTheAppTheme() {
        val inflater = LayoutInflater.from(themed)
        // Turns a layout name into a binding class name, so activity_calendar becomes
        // ActivityCalendar and then ActivityCalendarBinding.
        val bindings = R.layout::class.java.fields.mapNotNull { field ->
            val name = field.name.split('_').joinToString("") { it.replaceFirstChar(Char::uppercase) }
            // Layouts with no generated binding class give null and are dropped, so the count
            // covers only bound layouts.
            runCatching { Class.forName("ru.pritabex.apprageledger.databinding.${name}Binding") }.getOrNull()
        }
        // Adding or removing a layout that has a binding changes this count.
        assertEquals(66, bindings.size)
        for (binding in bindings) {
            // inflate is static, hence the null receiver. A missing or mistyped bound view makes
            // invoke throw.
            binding.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
        }
    }

    /** Every screen in the manifest has its layout and theme; only the two routing screens show none. */
    @Test
    fun everyDeclaredActivityHasALayoutThatInflatesUnderItsTheme() {
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES)
        val withoutLayout = mutableListOf<String>()
        for (activity in info.activities!!) {
            val simple = activity.name.substringAfterLast('.').removeSuffix("Activity")
            // Inserts an underscore wherever a capital follows a lowercase letter.
            // CashBackShortcut becomes cash_back_shortcut, giving activity_cash_back_shortcut.
            val layoutName = "activity_" + simple.replace(Regex("(?<=[a-z])(?=[A-Z])"), "_").lowercase()
            // getIdentifier returns 0 when no layout of that name exists.
            val layout = app.resources.getIdentifier(layoutName, "layout", app.packageName)
            if (layout == 0) {
                withoutLayout += simple
                continue
            }
            // Activities without a theme of their own fall back to the application theme.
            val theme = activity.themeResource.takeIf { it != 0 } ?: R.style.Theme_AppRageLedger
            LayoutInflater.from(ContextThemeWrapper(app, theme)).inflate(layout, null)
        }
        // Sorting makes the comparison independent of manifest order.
        assertEquals(listOf("CashBackShortcut", "NotificationRouter"), withoutLayout.sorted())
    }

    /** The drawer shows 13 entries, each a regular item with an icon, and the header the code reads. */
    @Test
    fun drawerMenuShowsThirteenItemsWithIcons() {
        val root = LayoutInflater.from(themed).inflate(R.layout.activity_calendar, null) as DrawerLayout
        val nav = root.findViewById<NavigationView>(R.id.nav_view)
        // The cast below relies on applyFontToAllItems having turned each title into a
        // SpannableString with a size span.
        nav.applyFontToAllItems()
        assertEquals(13, nav.menu.size())
        for (i in 0 until nav.menu.size()) {
            val item = nav.menu.getItem(i)
            // The title serves as the failure message, naming the item that lacks an icon.
            assertNotNull(item.title.toString(), item.icon)
            val size = (item.title as SpannableString).getSpans(0, item.title!!.length, AbsoluteSizeSpan::class.java)
            // single() also fails when a title carries no size span or several of them.
            assertEquals(22, size.single().size)
        }
        assertNotNull(nav.getHeaderView(0).findViewById<TextView>(R.id.nav_profile_login))
    }

    /** Every bank gets its own icon file (not the shared fallback), and each legal text opens. */
    @Test
    fun bankIconsAndLegalDocumentsComeFromAssets() {
        // The bank keyed base is left out of the own-icon check.
        for (bank in Banks.ALL.filter { it.key != "base" }) {
            assertTrue(bank.key, BankIcons.drawable(app, bank.key) is BitmapDrawable)
        }
        // An unknown key must give something other than a BitmapDrawable; that is how the fallback
        // is told apart.
        assertTrue(BankIcons.drawable(app, "no-such-bank") !is BitmapDrawable)
        for (doc in LegalDocuments.ALL) {
            // open throws for a missing asset, and the text read must not be blank.
            assertTrue(app.assets.open(doc.asset).bufferedReader().readText().isNotBlank())
        }
    }
}
