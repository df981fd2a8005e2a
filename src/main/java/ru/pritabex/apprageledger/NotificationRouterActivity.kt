/*
 * Routes a tap on an app notification to the right screen and then closes itself without showing
 * any UI of its own. The downloads flag is handled first and needs no login. Every other route
 * first checks that the intent's login matches a stored user, the saved credentials and a session
 * that has not expired, and otherwise resets the task to the login screen. A challenge transfer
 * request opens a transfer when two distinct active accounts are found; otherwise generic routing
 * picks the destination.
 */
package ru.pritabex.apprageledger

import android.app.DownloadManager
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import java.time.LocalDate
import ru.pritabex.apprageledger.manager.SessionManager
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.CredentialStore

class NotificationRouterActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent.getBooleanExtra(EXTRA_OPEN_DOWNLOADS, false)) {
            // startActivity throws when no app handles the downloads view, so the failure is
            // turned into a toast instead of a crash.
            runCatching {
                startActivity(
                    Intent(DownloadManager.ACTION_VIEW_DOWNLOADS).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                )
            }.onFailure {
                Toast.makeText(this, getString(R.string.apk_download_open_failed), Toast.LENGTH_LONG).show()
            }
            // The activity finishes whether or not the downloads view opened, and any other extras
            // in the intent are ignored.
            finish()
            return
        }

        val login = intent.getStringExtra(EXTRA_LOGIN)
        val challengeKey = intent.getStringExtra(EXTRA_CHALLENGE_KEY)
        val openTransferPair = intent.getBooleanExtra(EXTRA_CHALLENGE_TRANSFER, false)
        val openWarranties = intent.getBooleanExtra(EXTRA_OPEN_WARRANTIES, false)
        val openSubscriptions = intent.getBooleanExtra(EXTRA_OPEN_SUBSCRIPTIONS, false)

        // Lookups run in lifecycleScope, so they are cancelled if the activity is destroyed before
        // routing finishes.
        lifecycleScope.launch {
            val repository = AppRepository(applicationContext)
            val credentials = CredentialStore.get(this@NotificationRouterActivity)
            val shouldExpire = SessionManager.shouldExpire(this@NotificationRouterActivity)
            val user = login?.let { repository.getUserByLogin(it) }

            // A missing login yields a null user and always goes to login; missing credentials
            // give a null login, which never equals a non-null intent login.
            if (user == null || credentials?.login != login || shouldExpire) {
                startActivity(
                    Intent(this@NotificationRouterActivity, LoginActivity::class.java).apply {
                        // Clearing the task keeps the user from navigating back to screens left
                        // over from an earlier session.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    }
                )
                finish()
                return@launch
            }

            if (challengeKey != null && openTransferPair) {
                val participation = repository.getChallengeParticipation(login, challengeKey)
                val activeAccounts = repository.getActiveAccountsByLogin(login)
                // The target is the active account recorded in this login's participation for the
                // challenge.
                val targetAccount = activeAccounts.firstOrNull { it.uuid == participation?.accountUuid }
                val lastSourceUuid = repository.getProfileByLogin(login)?.lastAccGuid
                // Prefer the last used account as source, otherwise any account other than the target
                val sourceAccount = activeAccounts.firstOrNull { it.uuid == lastSourceUuid && it.uuid != targetAccount?.uuid }
                    ?: activeAccounts.firstOrNull { it.uuid != targetAccount?.uuid }

                // With accounts A and B, target A and last used A, the first search skips A and
                // the fallback picks B. With a single active account the source is null, so
                // control falls through to the challenge detail screen.
                if (targetAccount != null && sourceAccount != null) {
                    startActivity(
                        Intent(this@NotificationRouterActivity, TransferActivity::class.java).apply {
                            putExtra(UserDto::class.simpleName, user.toDto())
                            putExtra("extra_from_account_id", sourceAccount.uuid)
                            putExtra("extra_to_account_id", targetAccount.uuid)
                            putExtra("selectedDate", LocalDate.now())
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        }
                    )
                    finish()
                    return@launch
                }
            }

            // Precedence is challenge key, then warranties, then subscriptions, with the calendar
            // as the default.
            val destination = when {
                challengeKey != null -> ChallengeDetailActivity::class.java
                openWarranties -> WarrantiesActivity::class.java
                openSubscriptions -> SubscriptionsActivity::class.java
                else -> CalendarActivity::class.java
            }
            startActivity(
                Intent(this@NotificationRouterActivity, destination).apply {
                    putExtra(UserDto::class.simpleName, user.toDto())
                    if (challengeKey != null) {
                        putExtra("challenge_key", challengeKey)
                    }
                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the destination in
                    // the task and drops the screens above it.
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
            )
            finish()
        }
    }

    /**
     * Code that builds the notification intents must use these same keys for the routing above to
     * see them.
     */
    companion object {
        const val EXTRA_LOGIN = "notification_login"
        const val EXTRA_CHALLENGE_KEY = "notification_challenge_key"
        const val EXTRA_CHALLENGE_TRANSFER = "notification_challenge_transfer"
        const val EXTRA_OPEN_WARRANTIES = "notification_open_warranties"
        const val EXTRA_OPEN_SUBSCRIPTIONS = "notification_open_subscriptions"
        const val EXTRA_OPEN_DOWNLOADS = "notification_open_downloads"
    }
}
