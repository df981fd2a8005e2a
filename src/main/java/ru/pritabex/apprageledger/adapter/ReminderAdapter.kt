/*
 * Shows reminders as RecyclerView rows, each with its hour and minute and dimmed and greyed when
 * disabled. The caller pushes a fresh list through submitList, which redraws every row. Tapping a
 * row hands that row's reminder to onEdit.
 */
package ru.pritabex.apprageledger.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.model.entity.Reminder

class ReminderAdapter(
    private val onEdit: (Reminder) -> Unit
) : RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder>() {

    private var items: List<Reminder> = emptyList()

    /**
     * Keeps the given list as is and redraws every row, so there is no diffing or per-item
     * animation.
     */
    fun submitList(reminders: List<Reminder>) {
        items = reminders
        notifyDataSetChanged()
    }

    /**
     * Indexes the list directly, so it throws for any position outside 0 until getItemCount().
     */
    fun getItem(position: Int): Reminder = items[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReminderViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_reminder, parent, false)
        return ReminderViewHolder(view)
    }

    override fun onBindViewHolder(holder: ReminderViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    /**
     * Inner so that bind can reach the adapter's onEdit callback.
     */
    inner class ReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val time: TextView = itemView.findViewById(R.id.reminder_time)

        fun bind(reminder: Reminder) {
            // The hour and minute go in as format arguments of a string resource, so their padding
            // and separator come from that resource.
            time.text = itemView.context.getString(
                R.string.notifications_time_format,
                reminder.hour,
                reminder.minute
            )
            // приглушаем выключенные напоминания
            itemView.alpha = if (reminder.enabled) 1f else 0.4f
            time.setTextColor(
                itemView.context.getColor(
                    if (reminder.enabled) R.color.purple else R.color.grey
                )
            )
            // The listener is replaced on every bind, so a recycled row always reports the
            // reminder it currently shows.
            itemView.setOnClickListener { onEdit(reminder) }
        }
    }
}
