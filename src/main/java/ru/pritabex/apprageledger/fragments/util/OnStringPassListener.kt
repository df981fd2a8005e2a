/*
 * Callback contract passing a String to a listener through onDatePass.
 */
package ru.pritabex.apprageledger.fragments.util

interface OnStringPassListener {
    fun onDatePass(data: String)
}
