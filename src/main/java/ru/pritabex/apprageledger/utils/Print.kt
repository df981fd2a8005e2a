/*
 * Writes any value to Android's debug log under one fixed tag.
 */
package ru.pritabex.apprageledger.utils

import android.util.Log

fun rage(msg: Any) {
    Log.d("RAGE_LOG", "iarost: $msg")
}
