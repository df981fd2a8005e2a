/*
 * Lists tracked subscriptions with a summary line, the next payment date and a coloured status
 * measured against today's date. submit copies the given list into the adapter's own list, stores
 * whether reminders are on and redraws everything. The status is worked out during bind, so a row
 * keeps its text until it is rebound, even across midnight. Tapping a row hands its item to
 * onClick.
 */
package ru.pritabex.apprageledger.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.constants.BillingPeriods
import ru.pritabex.apprageledger.model.entity.TrackedSubscription

class TrackedSubscriptionAdapter(
    private val onClick: (TrackedSubscription) -> Unit
) : RecyclerView.Adapter<TrackedSubscriptionAdapter.Holder>() {

    /**
     * Owned by the adapter: submit copies into it, so later changes to the caller's list show only
     * after the next submit.
     */
    private val items = mutableListOf<TrackedSubscription>()
    /**
     * Applies to every row alike, and only toggles the bell; no field of the item is consulted for
     * it.
     */
    private var remindersEnabled: Boolean = true
    private val dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    fun submit(list: List<TrackedSubscription>, remindersEnabled: Boolean) {
        items.clear()
        items.addAll(list)
        this.remindersEnabled = remindersEnabled
        notifyDataSetChanged()
    }

    /**
     * Returns null instead of throwing for an out-of-range position, such as a position kept from
     * before the last submit.
     */
    fun getItem(position: Int): TrackedSubscription? = items.getOrNull(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_tracked_subscription, parent, false)
        )

    override fun onBindViewHolder(holder: Holder, position: Int) =
        holder.bind(items[position])

    override fun getItemCount() = items.size

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.tracked_title)
        private val meta: TextView = view.findViewById(R.id.tracked_meta)
        private val next: TextView = view.findViewById(R.id.tracked_next)
        private val status: TextView = view.findViewById(R.id.tracked_status)
        private val bell: TextView = view.findViewById(R.id.tracked_bell)

        fun bind(item: TrackedSubscription) {
            itemView.alpha = if (item.isActive) 1f else 0.42f
            title.text = item.title
            // Whole amounts lose their decimals and other amounts use a comma: 499.0 gives "499"
            // and 499.5 gives "499,5".
            val priceText = item.price?.let { value ->
                if (value % 1.0 == 0.0) value.toInt().toString() else value.toString().replace('.', ',')
            }
            // A blank category and any null parts are left out, so the " · " separator appears
            // only between parts that are present.
            meta.text = listOfNotNull(
                item.category.ifBlank { null },
                BillingPeriods.label(item.period),
                priceText?.let { "$it ₽" }
            ).joinToString(" · ")
            next.text = "Следующее списание: ${item.nextPaymentDate.format(dateFormat)}"
            bell.visibility = if (remindersEnabled) View.VISIBLE else View.GONE

            val today = LocalDate.now()
            // Negative when the date is past, and counted in whole days from today in the device's
            // default time zone.
            val days = ChronoUnit.DAYS.between(today, item.nextPaymentDate)
            // Inactive overrides any date; otherwise the order is overdue, then due within a week,
            // then active. A payment 3 days ago shows "Просрочена на 3 дн.", and a payment due
            // today has days 0 and shows "Списание через 0 дн.".
            when {
                !item.isActive -> {
                    status.text = "Неактивна"
                    status.setTextColor(itemView.context.getColor(R.color.grey))
                }
                days < 0 -> {
                    status.text = "Просрочена на ${-days} дн."
                    status.setTextColor(itemView.context.getColor(R.color.soft_red))
                }
                days <= 7 -> {
                    status.text = "Списание через $days дн."
                    status.setTextColor(itemView.context.getColor(R.color.orange))
                }
                else -> {
                    status.text = "Активна"
                    status.setTextColor(itemView.context.getColor(R.color.green_dark))
                }
            }
            itemView.setOnClickListener { onClick(item) }
        }
    }
}
