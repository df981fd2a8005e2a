/*
 * Checks the background idle timer by advancing the main looper's clock: the timeout callback must
 * not fire when the app returns after four minutes, and must fire once after five minutes away.
 */
package ru.pritabex.apprageledger.manager

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IdleShutdownManagerTest {

    @Test
    fun locksAfterFiveMinutesInTheBackgroundUnlessBroughtBack() {
        var timeouts = 0
        val manager = IdleShutdownManager { timeouts++ }
        val looper = shadowOf(Looper.getMainLooper())

        manager.onAppBackground()
        looper.idleFor(Duration.ofMinutes(4))
        manager.onAppForeground()
        // Four plus two minutes passes five, so zero timeouts proves returning to the foreground
        // cancels the timer rather than pausing it.
        looper.idleFor(Duration.ofMinutes(2))
        assertEquals(0, timeouts)

        manager.onAppBackground()
        looper.idleFor(Duration.ofMinutes(5))
        assertEquals(1, timeouts)
    }
}
