/*
 * Keeps warranty and subscription reminder settings in the private SharedPreferences file
 * "section_reminders". Each getter reads its key on every access and falls back to a default: both
 * reminders enabled, warranty days 7, subscription days 3, and hour 10 for both. Setters write
 * asynchronously with apply and do not check ranges.
 */
package ru.pritabex.apprageledger.manager

import android.content.Context

class ReminderPreferences(context: Context) {
    private val prefs = context.getSharedPreferences("section_reminders", Context.MODE_PRIVATE)

    var warrantyEnabled: Boolean
        get() = prefs.getBoolean("warranty_enabled", true)
        set(value) = prefs.edit().putBoolean("warranty_enabled", value).apply()

    var warrantyDays: Int
        get() = prefs.getInt("warranty_days", 7)
        set(value) = prefs.edit().putInt("warranty_days", value).apply()

    var warrantyHour: Int
        get() = prefs.getInt("warranty_hour", 10)
        set(value) = prefs.edit().putInt("warranty_hour", value).apply()

    var subscriptionEnabled: Boolean
        get() = prefs.getBoolean("subscription_enabled", true)
        set(value) = prefs.edit().putBoolean("subscription_enabled", value).apply()

    var subscriptionDays: Int
        get() = prefs.getInt("subscription_days", 3)
        set(value) = prefs.edit().putInt("subscription_days", value).apply()

    var subscriptionHour: Int
        get() = prefs.getInt("subscription_hour", 10)
        set(value) = prefs.edit().putInt("subscription_hour", value).apply()
}
