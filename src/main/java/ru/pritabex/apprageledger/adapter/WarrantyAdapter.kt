/*
 * Lists warranties with their category and model, the start and end dates, and a status that
 * counts down to the end date. submit copies the list, stores the global reminder flag and redraws
 * every row. Here the bell shows only when both that flag and the warranty's own notifyEnabled are
 * on. Tapping a row hands the bound warranty to onClick.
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
import ru.pritabex.apprageledger.model.entity.Warranty

class WarrantyAdapter(
    private val onClick: (Warranty) -> Unit
) : RecyclerView.Adapter<WarrantyAdapter.Holder>() {

    private val items = mutableListOf<Warranty>()
    private var remindersEnabled: Boolean = true
    private val dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    fun submit(list: List<Warranty>, remindersEnabled: Boolean) {
        items.clear()
        items.addAll(list)
        this.remindersEnabled = remindersEnabled
        notifyDataSetChanged()
    }

    /**
     * Returns null instead of throwing when the position is outside the current list.
     */
    fun getItem(position: Int): Warranty? = items.getOrNull(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_warranty, parent, false)
        )

    override fun onBindViewHolder(holder: Holder, position: Int) =
        holder.bind(items[position])

    override fun getItemCount() = items.size

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.warranty_title)
        private val meta: TextView = view.findViewById(R.id.warranty_meta)
        private val dates: TextView = view.findViewById(R.id.warranty_dates)
        private val status: TextView = view.findViewById(R.id.warranty_status)
        private val bell: TextView = view.findViewById(R.id.warranty_bell)

        fun bind(warranty: Warranty) {
            title.text = warranty.title
            // A blank category or model is dropped, so a warranty with only a model shows just the
            // model with no separator.
            meta.text = listOf(warranty.category, warranty.model)
                .filter { it.isNotBlank() }
                .joinToString(" · ")
            dates.text = "${warranty.startDate.format(dateFormat)} — ${warranty.endDate.format(dateFormat)}"
            bell.visibility = if (remindersEnabled && warranty.notifyEnabled) View.VISIBLE else View.GONE

            // Set on every bind, so a recycled row always shows its dates fully opaque.
            dates.alpha = 1f

            val today = LocalDate.now()
            // The end date itself still counts as covered: ending today gives 0 days and "Осталось
            // 0 дн.", and only the next day turns the warranty expired. With 12 days left the row
            // is orange and shows "Осталось 12 дн."; beyond 30 days it shows "Активна".
            when {
                warranty.endDate.isBefore(today) -> {
                    status.text = "Гарантия истекла"
                    status.setTextColor(itemView.context.getColor(R.color.soft_red))
                }
                // The day count is computed again for the text below, and both calls use the same
                // today, so the test and the text agree.
                ChronoUnit.DAYS.between(today, warranty.endDate) <= 30 -> {
                    status.text = "Осталось ${ChronoUnit.DAYS.between(today, warranty.endDate)} дн."
                    status.setTextColor(itemView.context.getColor(R.color.orange))
                }
                else -> {
                    status.text = "Активна"
                    status.setTextColor(itemView.context.getColor(R.color.green_dark))
                }
            }
            itemView.setOnClickListener { onClick(warranty) }
        }
    }
}
