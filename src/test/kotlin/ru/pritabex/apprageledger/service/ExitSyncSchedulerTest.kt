/*
 * Opens SplashActivity in exit-sync mode for a login with no local user, and expects the
 * background SyncWorker to stay queued under the unique work name "exit_sync_<login>".
 * ExitSyncScheduler.cancel should then move that work to CANCELLED.
 */
package ru.pritabex.apprageledger.service

import android.content.Intent
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.time.Duration
import ru.pritabex.apprageledger.forgetAppState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.pritabex.apprageledger.SplashActivity

/** A failed exit sync leaves the background SyncWorker queued; logout cancels it. */
@RunWith(RobolectricTestRunner::class)
class ExitSyncSchedulerTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun forget() = forgetAppState(app)

    /**
     * Returns null while nothing has been enqueued under that name, and fails if more than one
     * item exists.
     */
    private fun state(login: String) =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork("exit_sync_$login").get().singleOrNull()?.state

    @Test
    fun failedExitSyncQueuesTheWorkerAndLogoutCancelsIt() {
        val intent = Intent(app, SplashActivity::class.java)
            .putExtra(SplashActivity.EXTRA_EXIT_SYNC, true).putExtra(SplashActivity.EXTRA_LOGIN, "nobody")
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
        // The user lookup runs on Room's IO thread: drive the main looper until the sync has answered.
        repeat(500) {
            // Once work exists, the remaining passes do nothing. In the worst case that means 500
            // passes, each advancing the looper clock by 200 ms and sleeping 20 ms of real time.
            if (state("nobody") == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                Thread.sleep(20)
            }
        }
        // ENQUEUED: the worker is queued but has not run.
        assertEquals(WorkInfo.State.ENQUEUED, state("nobody"))
        ExitSyncScheduler.cancel(app, "nobody")
        assertEquals(WorkInfo.State.CANCELLED, state("nobody"))
    }
}
