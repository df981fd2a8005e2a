/*
 * Calls onTimeout on the main thread once the app has stayed in the background for timeoutMillis,
 * five minutes by default. Returning to the foreground removes the pending call.
 */
package ru.pritabex.apprageledger.manager

import android.os.Handler
import android.os.Looper

class IdleShutdownManager(
    private val timeoutMillis: Long = 5 * 60 * 1000L,
    private val onTimeout: () -> Unit
) {
    private val handler = Handler(Looper.getMainLooper())
    private val shutdownRunnable = Runnable { onTimeout() }

    fun onAppForeground() {
        handler.removeCallbacks(shutdownRunnable)
    }

    fun onAppBackground() {
        handler.postDelayed(shutdownRunnable, timeoutMillis)
    }
}
