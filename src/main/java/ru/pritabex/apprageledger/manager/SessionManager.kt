/*
 * Decides when the user must log in again, using a private SharedPreferences file that holds a
 * background timestamp, a requires-login flag and the time of the last authentication.
 * onAppBackground stamps the moment the app leaves the foreground and starts a sync. shouldExpire
 * weighs that stamp against a 15-second grace after authentication and the five-minute rule in
 * isExpired. expire cancels any active scenario and syncs before it checks again and locks.
 */
package ru.pritabex.apprageledger.manager

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import ru.pritabex.apprageledger.LoginActivity
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.CredentialStore
import ru.pritabex.apprageledger.service.SyncService

object SessionManager {
    private const val PREFS = "session_timeout"
    private const val KEY_LAST_BACKGROUND = "last_background"
    private const val KEY_REQUIRES_LOGIN = "requires_login"
    private const val KEY_AUTHENTICATED_AT = "authenticated_at"
    /**
     * Within this window after onAuthenticated, shouldExpire returns false whatever the other keys
     * hold, e.g. authenticated at 1_000 and checked at 10_000 gives 9_000, under 15_000.
     */
    private const val AUTH_GRACE_MILLIS = 15_000L

    fun onAuthenticated(context: Context) {
        // commit writes synchronously, so a shouldExpire call right after login already sees the
        // cleared flag and the new timestamp.
        prefs(context).edit()
            .putBoolean(KEY_REQUIRES_LOGIN, false)
            .putLong(KEY_AUTHENTICATED_AT, System.currentTimeMillis())
            .remove(KEY_LAST_BACKGROUND)
            .commit()
    }

    fun onManualLogout(context: Context) {
        prefs(context).edit()
            .putBoolean(KEY_REQUIRES_LOGIN, false)
            .remove(KEY_LAST_BACKGROUND)
            .remove(KEY_AUTHENTICATED_AT)
            .apply()
        ReminderScheduler.onManualLogout(context)
    }

    fun hasSession(context: Context): Boolean {
        // A session exists while the credential store holds stored credentials
        return CredentialStore.get(context) != null
    }

    fun shouldExpire(context: Context): Boolean {
        val preferences = prefs(context)
        val now = System.currentTimeMillis()
        // With no stored authentication time the default 0 makes the difference equal to the
        // current time, so the grace never applies.
        val freshlyAuthenticated = now - preferences.getLong(KEY_AUTHENTICATED_AT, 0L) < AUTH_GRACE_MILLIS
        if (freshlyAuthenticated) return false
        return isExpired(
            lastBackground = preferences.getLong(KEY_LAST_BACKGROUND, 0L),
            requiresLogin = preferences.getBoolean(KEY_REQUIRES_LOGIN, false),
            now = now
        )
    }

    fun onForeground(context: Context) {
        // The timestamp is cleared only when the session is not expired, so an expired state
        // survives for a later expire call.
        if (!shouldExpire(context)) {
            prefs(context).edit().remove(KEY_LAST_BACKGROUND).apply()
        }
    }

    fun onAppBackground(context: Context, scope: CoroutineScope) {
        if (!hasSession(context)) return
        // Written synchronously so the timestamp is on disk before the app goes to the background.
        prefs(context).edit().putLong(KEY_LAST_BACKGROUND, System.currentTimeMillis()).commit()
        // Sync runs off the main thread, and runCatching keeps its failures out of the caller's
        // scope.
        scope.launch(Dispatchers.IO) {
            runCatching { syncCurrentUser(context) }
        }
    }

    suspend fun expire(context: Context) {
        withContext(Dispatchers.IO) {
            runCatching { discardActiveScenario(context) }
            runCatching { syncCurrentUser(context) }
        }
        // The check is repeated after the IO work, so a login recorded by onAuthenticated
        // meanwhile opens the grace window and prevents the lock.
        if (!shouldExpire(context)) return
        lockSession(context)
    }

    fun launchLogin(context: Context) {
        context.startActivity(Intent(context, LoginActivity::class.java).apply {
            // Clearing the task removes the activities beneath the login screen.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        })
    }

    private suspend fun discardActiveScenario(context: Context) {
        val session = CredentialStore.get(context) ?: return
        val repository = AppRepository(context)
        val active = repository.getActiveScenario(session.login) ?: return
        repository.cancelScenario(active.uuid)
    }

    private suspend fun syncCurrentUser(context: Context) {
        val session = CredentialStore.get(context) ?: return
        val repository = AppRepository(context)
        // Convert local User to UserDto for sync
        val localUser = repository.getUserByLogin(session.login) ?: return
        val user = localUser.toDto() ?: return
        // Free subscriptions never sync, and for others withTimeoutOrNull abandons the sync after
        // five seconds instead of throwing.
        if (user.subscription == SubscriptionType.FREE) return
        withTimeoutOrNull(5_000L) { SyncService(context).synchronizeData(user) }
    }

    fun lockNow(context: Context) {
        lockSession(context)
    }

    private fun lockSession(context: Context) {
        prefs(context).edit()
            .putBoolean(KEY_REQUIRES_LOGIN, true)
            .putLong(KEY_AUTHENTICATED_AT, 0L)
            .remove(KEY_LAST_BACKGROUND)
            .commit()
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    // Expired when a login is required or the app stayed in the background for five minutes or more
    internal fun isExpired(lastBackground: Long, requiresLogin: Boolean, now: Long): Boolean {
        // Backgrounded at 1_000_000 and checked at 1_300_000 gives exactly 300_000, which counts
        // as expired, while a lastBackground of 0 never expires.
        return requiresLogin || (lastBackground > 0 && now - lastBackground >= 300_000L)
    }
}
