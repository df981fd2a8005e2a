/*
 * Both tests open CalendarActivity for a locally created user and use exportBackupJson and
 * runImportBackup. Document URIs are registered on Robolectric's shadow content resolver, so no
 * system picker is involved. For a guest user, the export is captured in memory, the cash flows
 * are deleted, and the import brings back the very same rows. For a user marked as registered, the
 * import restores nothing yet. The JSON is kept as a pending restore and the user row is flagged
 * restorePending.
 */
package ru.pritabex.apprageledger.sync

import android.content.Intent
import android.net.Uri
import android.widget.ProgressBar
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.pritabex.apprageledger.CalendarActivity
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.exportBackupJson
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.runImportBackup
import ru.pritabex.apprageledger.start.StartScreens
import ru.pritabex.apprageledger.writeBackup

/** A backup exported to a file, and the local import (unregistered user) that puts it back. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BackupTest : StartScreens() {

    @Test
    fun exportedFileIsReadBackByTheLocalImport() {
        val repo = AppRepository(app)
        // With the last argument true, the user is created together with an account and cash
        // flows, which the next lines rely on.
        val guest = runBlocking { repo.createLocalUserWithData("guest", "guest", "guest", true).toDto() }
        val account = runBlocking { repo.getActiveAccountsByLogin("guest").single() }
        val flows = AppDatabase.getDatabase(app).cashFlowDao()
        // Sorting by uuid lets the comparison after the import ignore the order the DAO returns
        // rows in.
        val before = runBlocking { flows.getAllCashFlowsByAccountId(account.uuid) }.sortedBy { it.uuid }
        assertTrue(before.isNotEmpty())
        val intent = Intent(app, CalendarActivity::class.java).putExtra(UserDto::class.simpleName, guest)
        val calendar = Robolectric.buildActivity(CalendarActivity::class.java, intent).setup().get()
        // The document the system picker would hand over.
        val document = Uri.parse("content://documents/grossbuh-backup.json")
        val file = ByteArrayOutputStream()
        // Output written to this URI lands in file, so the exported bytes can be checked and then
        // fed back as input.
        shadowOf(app.contentResolver).registerOutputStream(document, file)

        calendar.writeBackup(document, runBlocking { calendar.exportBackupJson() })
        // The first flow's uuid appearing in the text shows that writeBackup reached the stream.
        assertTrue(file.toString(Charsets.UTF_8).contains(before.first().uuid))
        runBlocking { flows.deleteForUser("guest") }
        // The same bytes are served back under the same URI, so the import reads exactly what was
        // exported.
        shadowOf(app.contentResolver).registerInputStream(document, ByteArrayInputStream(file.toByteArray()))
        runBlocking { calendar.runImportBackup(ProgressBar(calendar), document) }

        assertEquals(before, runBlocking { flows.getAllCashFlowsByAccountId(account.uuid) }.sortedBy { it.uuid })
        toast("Загружено записей")
    }

    @Test
    fun freeUsersImportIsKeptAsAPendingRestore() {
        val repo = AppRepository(app)
        // regComplete is set only on the DTO handed to the calendar. The stored row keeps what
        // createLocalUserWithData wrote.
        val user = runBlocking { repo.createLocalUserWithData("free", "h", "s", false).toDto().copy(regComplete = true) }
        val intent = Intent(app, CalendarActivity::class.java).putExtra(UserDto::class.simpleName, user)
        val calendar = Robolectric.buildActivity(CalendarActivity::class.java, intent).setup().get()
        val json = runBlocking { calendar.exportBackupJson() }
        val document = Uri.parse("content://documents/free.json")
        shadowOf(app.contentResolver).registerInputStream(document, ByteArrayInputStream(json.toByteArray()))

        runBlocking { calendar.runImportBackup(ProgressBar(calendar), document) }

        assertTrue(runBlocking { repo.getUserByLogin("free") }!!.restorePending)
        // The pending restore holds the exported JSON unchanged, equal as a string.
        assertEquals(json, repo.pendingRestore("free"))
    }
}
