/*
 * Lists cash-flow entries as rows showing day and month, description and an amount in rubles, and
 * passes a tapped entry to onEdit. The adapter keeps its own list: submitList replaces it and
 * appendList adds to its end, and each tells the RecyclerView what changed.
 */
package ru.pritabex.apprageledger.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.time.format.DateTimeFormatter

import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.utils.getFormatInt

class PaymentAdapter(
    private val onEdit: (CashFlowDto) -> Unit,
) : RecyclerView.Adapter<PaymentAdapter.Holder>() {

    private val items = mutableListOf<CashFlowDto>()

    private val dateFormat = DateTimeFormatter.ofPattern("dd.MM")

    /**
     * Replaces every entry and redraws all rows.
     */
    fun submitList(list: List<CashFlowDto>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Adds rows after the existing ones; with 20 entries and 5 new ones, the insertion is reported
     * at position 20 with a count of 5. An empty list changes nothing.
     */
    fun appendList(list: List<CashFlowDto>) {
        if (list.isEmpty()) return
        val oldSize = items.size
        items.addAll(list)
        notifyItemRangeInserted(oldSize, list.size)
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    fun getItem(position: Int): CashFlowDto? = items.getOrNull(position)

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val date: TextView = view.findViewById(R.id.payment_date)
        private val description: TextView = view.findViewById(R.id.payment_description)
        private val amount: TextView = view.findViewById(R.id.payment_amount)

        fun bind(item: CashFlowDto) {
            date.text = item.date.format(dateFormat)
            description.text = item.description ?: ""
            amount.text = "${getFormatInt(item.units)} ₽"
            // Only the strike-through bit is set or cleared, so the other paint flags stay. Both
            // cases are handled because a recycled row keeps the flags of the entry it showed
            // before.
            description.paintFlags = if (item.isComplete) {
                description.paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                description.paintFlags and android.graphics.Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
            description.alpha = if (item.isComplete) 0.55f else 1f
            amount.alpha = if (item.isComplete) 0.55f else 1f
            itemView.setOnClickListener { onEdit(item) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_payment, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])

    override fun getItemCount(): Int = items.size
}
