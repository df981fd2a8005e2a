/*
 * Timing constants; SESSION_IDLE_TIMEOUT computes to 300000, as a Long.
 */
package ru.pritabex.apprageledger.constants

object ConfigInt {
    const val DOUBLE_CLICK_INTERVAL = 600
    const val EXIT_SWIPE_INTERVAL = 2000
    const val SESSION_IDLE_TIMEOUT = 5 * 60 * 1000L
}
