/*
 * Saves the code as the PIN through the application context and returns PinManager's success
 * result.
 */
package ru.pritabex.apprageledger.service

import androidx.fragment.app.FragmentActivity
import ru.pritabex.apprageledger.security.PinManager

internal suspend fun saveAccessCode(
    activity: FragmentActivity,
    code: String
): Boolean {
    return PinManager.setPin(activity.applicationContext, code)
}
