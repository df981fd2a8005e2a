package ru.pritabex.apprageledger

import android.os.Looper
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * The app works on its own threads and answers on the main looper: runs that looper until [done]
 * (30 s at most), its clock moving on by [step] each time when one is given.
 */
fun idleUntil(step: Duration? = null, done: () -> Boolean) {
    val until = System.currentTimeMillis() + 30_000
    val looper = shadowOf(Looper.getMainLooper())
    while (!done() && System.currentTimeMillis() < until) if (step == null) looper.idle() else looper.idleFor(step)
    assertTrue("timed out", done())
}
