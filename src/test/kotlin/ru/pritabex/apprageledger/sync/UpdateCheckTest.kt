/*
 * Makes BackendServer report a version code one above the installed versionCode and opens
 * CalendarActivity for a guest. The test waits for the update button to become visible, presses
 * it, and checks that DownloadManager's latest request points at ApkUpdate.APK_URL. With the
 * served code then equal to the installed one, isUpdateAvailable returns false, so only a strictly
 * newer code counts as an update.
 */
package ru.pritabex.apprageledger.sync

import android.app.DownloadManager
import android.content.Intent
import android.view.View
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pritabex.apprageledger.CalendarActivity
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.isUpdateAvailable
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.start.StartScreens
import ru.pritabex.apprageledger.utils.ApkUpdate
import stubs.backend.BackendServer

/** The calendar's update check against the version file the backend stand-in serves. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class UpdateCheckTest : StartScreens() {

    @After
    fun noUpdate() {
        // Runs after each test, so the raised version code is not left on the shared
        // BackendServer.
        BackendServer.shared.versionCodeForTest = 0
    }

    @Test
    fun newerVersionShowsTheUpdateButtonWhichHandsTheApkToDownloadManagerAndAnEqualOneIsNoUpdate() {
        // For example, an installed code of 5 makes the server report 6.
        val installed = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        BackendServer.shared.versionCodeForTest = installed + 1
        val guest = runBlocking {
            AppRepository(app).createLocalUserWithData("guest", "guest", "guest", true).toDto()
        }
        val intent = Intent(app, CalendarActivity::class.java).putExtra(UserDto::class.simpleName, guest)
        val calendar = Robolectric.buildActivity(CalendarActivity::class.java, intent).setup().get()

        val button = calendar.findViewById<View>(R.id.update_button)
        // The check runs off the main thread, so the button's visibility is polled.
        waitFor { button.takeIf { it.visibility == View.VISIBLE } }
        button.performClick()
        toast(app.getString(R.string.update_download_started))
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // requestCount - 1 is the index of the most recent download request.
        assertEquals(ApkUpdate.APK_URL, shadowOf(downloads.getRequest(downloads.requestCount - 1L)).uri.toString())

        BackendServer.shared.versionCodeForTest = installed
        // Called directly on the activity, after the served code was lowered to the installed one.
        assertFalse(calendar.isUpdateAvailable())
    }
}
