/*
 * Shows a splash screen that either opens the login screen after a short pause or, when launched
 * with the exit-sync flag, synchronizes the named user's data and then closes. Both paths run in
 * lifecycleScope coroutines, so they are cancelled if the activity is destroyed. The sync path
 * looks the user up through AppRepository, passes its DTO to SyncService and turns the Result into
 * a toast.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.service.ExitSyncScheduler
import ru.pritabex.apprageledger.service.SubscriptionRequiredException
import ru.pritabex.apprageledger.service.SyncService
import ru.pritabex.apprageledger.utils.showToast

class SplashActivity : AppCompatActivity() {

    companion object {
        /**
         * Intent extra keys; when they are absent, the flag defaults to false and the login to an
         * empty string.
         */
        const val EXTRA_EXIT_SYNC = "extra_exit_sync"
        const val EXTRA_LOGIN = "extra_login"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_splash)

        val root = findViewById<View>(R.id.splash_root)
        // Edge-to-edge drawing lets content sit under the system bars, so the root is padded by
        // their insets.
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
            insets
        }

        val performExitSync = intent.getBooleanExtra(EXTRA_EXIT_SYNC, false)
        val login = intent.getStringExtra(EXTRA_LOGIN).orEmpty()

        // On a normal launch, wait 700 ms, open LoginActivity and finish, so back does not return
        // here; the return skips the sync setup.
        if (!performExitSync) {
            lifecycleScope.launch {
                delay(700)
                startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                finish()
            }
            return
        }

        val progress = findViewById<ProgressBar>(R.id.splash_sync_progress)
        progress.isVisible = true

        lifecycleScope.launch {
            delay(120)
            val repository = AppRepository(this@SplashActivity)
            val user = repository.getUserByLogin(login)
            // A missing user is turned into a failure Result, so it reaches the generic failure
            // message.
            val result = if (user == null) {
                Result.failure(IllegalStateException("Пользователь не найден"))
            } else {
                SyncService(this@SplashActivity).synchronizeData(user.toDto())
            }

            progress.isVisible = false
            val messageRes = when {
                result.isSuccess -> R.string.exit_sync_success
                // Subscription errors get their own message; every other failure gets
                // exit_sync_failed.
                result.exceptionOrNull() is SubscriptionRequiredException -> R.string.sync_plus_required
                else -> R.string.exit_sync_failed
            }
            if (messageRes == R.string.exit_sync_failed) ExitSyncScheduler.schedule(applicationContext, login)
            showToast(this@SplashActivity, getString(messageRes))
            delay(1000)
            finish()
        }
    }
}
