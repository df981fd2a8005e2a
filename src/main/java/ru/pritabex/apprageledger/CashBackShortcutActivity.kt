/*
 * Sends a shortcut launch on to the cashback screen. It reads the stored login, loads the matching
 * user in a coroutine and opens CashBackActivity in read-only mode with that user's DTO. If there
 * is no stored login or no such user, it opens the login screen instead. On every path this
 * activity finishes itself.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.manager.SessionManager
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.CredentialStore

class CashBackShortcutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The login screen opens both when nothing is stored and when the stored login is null.
        val login = CredentialStore.get(this)?.login
        if (login == null) {
            SessionManager.launchLogin(this)
            finish()
            return
        }
        // The user lookup suspends, so it runs in lifecycleScope and is cancelled if the activity
        // is destroyed first.
        lifecycleScope.launch {
            val user = AppRepository(this@CashBackShortcutActivity).getUserByLogin(login)
            if (user == null) {
                SessionManager.launchLogin(this@CashBackShortcutActivity)
                finish()
                return@launch
            }

            startActivity(Intent(this@CashBackShortcutActivity, CashBackActivity::class.java).apply {
                // The extra key is the simple name of UserDto, so the receiving screen must read
                // it under that key.
                putExtra(UserDto::class.simpleName, user.toDto())
                putExtra("extra_cashback_read_only", true)
            })
            // Finishing after the start takes this screen off the back stack, so going back skips
            // it.
            finish()
        }
    }
}
