/*
 * Formats an integer with spaces between thousands groups, so 1234567 becomes "1 234 567" and 0
 * becomes "0".
 */
package ru.pritabex.apprageledger.utils

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

fun getFormatInt(sum: Int): String {
    val decimalFormatSymbols = DecimalFormatSymbols()
    decimalFormatSymbols.groupingSeparator = ' '
    val decimalFormat = DecimalFormat("###,##0", decimalFormatSymbols)
    return decimalFormat.format(sum)
}

// The same format called on the number (callers write sum.getFormatInt() and sum.formatInt).
@JvmName("formatIntOf")
fun Int.getFormatInt(): String = getFormatInt(this)

val Int.formatInt: String
    @JvmName("formatIntProperty") get() = getFormatInt(this)
