/*
 * Shows one challenge and lets the signed-in user join or leave it. onCreate reads the user and
 * challenge key from the intent and closes the screen if either cannot be resolved. onResume then
 * calls load, which redraws the status, streak, linked account and button. Joining opens an
 * account, saves a participation linked to it, resyncs reminders and reloads. Leaving deletes the
 * participation after a confirmation and does the same. The participation field is the shared
 * state that decides what the button does.
 */
package ru.pritabex.apprageledger

import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.time.LocalDateTime

import kotlinx.coroutines.launch

import ru.pritabex.apprageledger.challenge.ChallengeInfo
import ru.pritabex.apprageledger.challenge.Challenges
import ru.pritabex.apprageledger.manager.ChallengeReminderScheduler
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.ChallengeParticipation
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.styleAppDialog

class ChallengeDetailActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_CHALLENGE_KEY = "challenge_key"
        const val EXTRA_LOGIN = "challenge_login"
    }

    lateinit var repository: AppRepository
    lateinit var userDto: UserDto

    private lateinit var info: ChallengeInfo
    private lateinit var key: String
    /**
     * Null means the user is not participating. Only load sets it, so a click before the first
     * load finishes is handled as not participating.
     */
    private var participation: ChallengeParticipation? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_challenge_detail)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.challenge_detail_root)) { v, insets ->
            val b = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // 16dp converted to pixels (density 2.75 gives 44 px) and added to each system-bar
            // inset, so content keeps its margin under the bars.
            val pad = (16 * resources.displayMetrics.density).toInt()
            v.setPadding(pad + b.left, pad + b.top, pad + b.right, pad + b.bottom)
            insets
        }
        val user = intent.getSerializableExtra(UserDto::class.simpleName) as? UserDto
            ?: run { finish(); return }
        userDto = user
        key = intent.getStringExtra(EXTRA_CHALLENGE_KEY) ?: ""
        // A key that byKey does not resolve also finishes the screen, so info and key are always
        // valid past this point.
        info = Challenges.byKey(key) ?: run { finish(); return }
        // The repository is assigned last, so its being initialized proves both early exits were
        // passed.
        repository = AppRepository(this)

        findViewById<TextView>(R.id.challenge_detail_title).text = info.title
        findViewById<TextView>(R.id.challenge_detail_description).text = info.description
        findViewById<MaterialButton>(R.id.challenge_join).setOnClickListener {
            if (participation != null) confirmLeave()
            // subscription tiers are ordered by ordinal
            else if (userDto.subscription.ordinal < info.requiredSubscription.ordinal) {
                Toast.makeText(this, "Доступно с подпиской", Toast.LENGTH_SHORT).show()
            } else join(info.title)
        }
    }

    override fun onResume() {
        super.onResume()
        // load reads userDto, key and the repository, so it runs only when onCreate completed.
        if (::repository.isInitialized) load()
    }

    fun load() {
        lifecycleScope.launch {
            val login = userDto.login
            // With no stored record this stays null; otherwise the record is replaced by whatever
            // refreshChallenge returns.
            participation = repository.getChallengeParticipation(login, key)?.let {
                repository.refreshChallenge(it)
            }
            // A local copy lets the smart cast work and gives every view below the same value.
            val p = participation
            findViewById<TextView>(R.id.challenge_detail_status).apply {
                text = if (p != null) "Вы участвуете" else "Не участвуете"
                setTextColor(getColor(if (p != null) R.color.green_dark else R.color.grey))
            }
            findViewById<TextView>(R.id.challenge_detail_days).text =
                if (p != null) "Дней подряд: ${p.streakDays}" else ""
            // The account is looked up by uuid among active accounts only, so a missing or
            // inactive account leaves the label blank.
            val account = p?.let { part ->
                repository.getActiveAccountsByLogin(login).find { it.uuid == part.accountUuid }
            }
            findViewById<TextView>(R.id.challenge_detail_account).text =
                if (account != null) "Счёт челленджа: ${account.label}" else ""
            val canJoin = userDto.subscription.ordinal >= info.requiredSubscription.ordinal
            findViewById<MaterialButton>(R.id.challenge_join).apply {
                // Participation is checked first, so a participant whose subscription is too low
                // still sees the leave option.
                text = when {
                    p != null -> "Выйти из челленджа"
                    !canJoin -> "Доступно с подпиской"
                    else -> "Участвовать"
                }
                backgroundTintList = ColorStateList.valueOf(
                    getColor(
                        when {
                            p != null -> R.color.soft_red
                            !canJoin -> R.color.soft_grey
                            else -> R.color.purple
                        }
                    )
                )
            }
        }
    }

    private fun join(title: String) {
        lifecycleScope.launch {
            // The participation is saved only when the account is created, and it points at that
            // new account's uuid.
            repository.createChallengeAccount(userDto.login, title, key)
                .onSuccess { account ->
                    repository.saveChallengeParticipation(
                        ChallengeParticipation(
                            userLogin = userDto.login,
                            challengeKey = key,
                            accountUuid = account.uuid,
                            joinedAt = LocalDateTime.now()
                        )
                    )
                    // Reminders are resynced after the save, so the scheduler sees the new
                    // participation before the screen reloads.
                    ChallengeReminderScheduler.sync(this@ChallengeDetailActivity)
                    load()
                }
                .onFailure { e ->
                    Toast.makeText(
                        this@ChallengeDetailActivity,
                        e.message ?: "Не удалось открыть счёт",
                        Toast.LENGTH_SHORT
                    ).show()
                }
        }
    }

    private fun confirmLeave() {
        // The participation is captured now, so confirming deletes this record even if the field
        // changes later.
        val p = participation ?: return
        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle("Выйти из челленджа?")
            .setMessage("Серия дней сбросится. Счёт и его история останутся.")
            .setPositiveButton("Выйти") { _, _ ->
                lifecycleScope.launch {
                    // Only the participation row goes; the challenge account stays, as the dialog
                    // message promises.
                    repository.deleteChallengeParticipation(p.id, userDto.login)
                    ChallengeReminderScheduler.sync(this@ChallengeDetailActivity)
                    load()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.show()
        // Styling is applied after show(), once the dialog's views exist.
        dialog.styleAppDialog()
    }
}
