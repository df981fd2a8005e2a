/*
 * Shows every challenge from Challenges.ALL as a card, merged with the user's stored
 * participations and subscription tier. The screen needs a UserDto extra keyed by the class's
 * simple name and closes without one. Each onResume rebuilds all cards, and tapping one opens
 * ChallengeDetailActivity with the user and challenge key.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.ChallengeAdapter
import ru.pritabex.apprageledger.adapter.ChallengeCard
import ru.pritabex.apprageledger.challenge.Challenges
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.BetweenDividerDecoration

class ChallengesActivity : AppCompatActivity() {

    private lateinit var user: UserDto
    private lateinit var repository: AppRepository
    private lateinit var adapter: ChallengeAdapter
    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_challenges)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.challenges_root)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // 16 dp converted to pixels; at density 2.0 this is 32 px, added on top of each
            // system-bar inset.
            val basePadding = (16 * resources.displayMetrics.density).toInt()
            v.setPadding(
                systemBars.left + basePadding,
                systemBars.top + basePadding,
                systemBars.right + basePadding,
                systemBars.bottom + basePadding
            )
            insets
        }

        @Suppress("DEPRECATION")
        val incomingUser = intent.getSerializableExtra(UserDto::class.simpleName) as? UserDto
        // Without a user the lateinit fields stay unset; returning right after finish skips the
        // rest of setup.
        if (incomingUser == null) {
            finish()
            return
        }
        user = incomingUser
        repository = AppRepository(this)

        list = findViewById(R.id.challenges_list)
        adapter = ChallengeAdapter { card -> openChallenge(card) }

        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.addItemDecoration(BetweenDividerDecoration(this, R.drawable.divider_category))
    }

    override fun onResume() {
        super.onResume()
        // repository is set only after a user was found, so this guard keeps the loader from
        // touching unset lateinit fields.
        if (!this::repository.isInitialized) return
        lifecycleScope.launch {
            // Indexes participations by challengeKey; if two share a key, associateBy keeps the
            // last one.
            val participations = repository.getChallengeParticipations(user.login).associateBy { it.challengeKey }
            val cards = ArrayList<ChallengeCard>()
            for (info in Challenges.ALL) {
                // Only challenges the user has joined get a participation, passed through
                // refreshChallenge first; the others get null.
                val participation = participations[info.key]?.let { repository.refreshChallenge(it) }
                // A challenge is available when the user's subscription tier is at least the required one
                val accessible = user.subscription.ordinal >= info.requiredSubscription.ordinal
                cards.add(ChallengeCard(info, participation, accessible))
            }
            // The whole card list is replaced at once, in Challenges.ALL order.
            adapter.submit(cards)
        }
    }

    private fun openChallenge(card: ChallengeCard) {
        val intent = Intent(this, ChallengeDetailActivity::class.java).apply {
            putExtra(UserDto::class.simpleName, user)
            // The key always comes from a Challenges.ALL entry, since cards are built only from
            // there.
            putExtra("challenge_key", card.info.key)
        }
        startActivity(intent)
    }
}
