/*
 * Callback contract for passing a chosen LocalDate back to a listener.
 */
package ru.pritabex.apprageledger.fragments.util

import java.time.LocalDate

interface OnDatePassListener {
    fun onDatePass(date: LocalDate)
}
