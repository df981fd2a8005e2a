/*
 * Shows challenge cards with a title, short description, status line and streak counter. submit
 * copies the given list into a list the adapter owns and redraws all rows. Each Holder binds one
 * card and passes taps to the constructor callback.
 */
package ru.pritabex.apprageledger.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import ru.pritabex.apprageledger.R

class ChallengeAdapter(
    private val onClick: (ChallengeCard) -> Unit
) : RecyclerView.Adapter<ChallengeAdapter.Holder>() {

    private val items = mutableListOf<ChallengeCard>()

    fun submit(list: List<ChallengeCard>) {
        // Clearing and refilling the adapter's own list means later changes to the caller's list
        // do not change what is shown.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_challenge, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {

        private val title = view.findViewById<TextView>(R.id.challenge_title)
        private val status = view.findViewById<TextView>(R.id.challenge_status)
        private val shortDescription = view.findViewById<TextView>(R.id.challenge_short)
        private val days = view.findViewById<TextView>(R.id.challenge_days)

        fun bind(card: ChallengeCard) {
            val info = card.info

            title.text = info.title
            shortDescription.text = info.shortDescription

            // Participation is checked first, so a card with a participation record reads as
            // joined even when it is not available. Only cards with no record that are also
            // unavailable show the subscription text.
            status.text = when {
                card.participation != null -> "Вы участвуете"
                !card.available -> "Доступно с подпиской"
                else -> "Не участвуете"
            }

            // The colour uses the same three cases in the same order as the text, so the two must
            // be kept in step.
            status.setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    when {
                        card.participation != null -> R.color.green_dark
                        !card.available -> R.color.soft_red
                        else -> R.color.grey
                    }
                )
            )

            // A card with no participation shows a streak of 0.
            days.text = "Дней подряд: ${card.participation?.streakDays ?: 0}"

            itemView.setOnClickListener {
                onClick(card)
            }
        }
    }
}
