/*
 * Shows cashback categories in a RecyclerView. submit sorts a new list and redraws every row, and
 * onBindViewHolder fills each row from that sorted list and passes taps to the constructor
 * callback. getItem reads the same sorted list, so a position always matches the row on screen.
 */
package ru.pritabex.apprageledger.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.constants.BankIcons
import ru.pritabex.apprageledger.model.entity.CashbackCategory

class CashbackAdapter(
    private val onClick: (CashbackCategory) -> Unit
) : RecyclerView.Adapter<CashbackAdapter.Holder>() {

    private var items: List<CashbackCategory> = emptyList()

    fun submit(newItems: List<CashbackCategory>) {
        // Active entries come first, because true sorts before false when descending. Ties go by
        // bank name ignoring case, then highest percent, then category name. sortedWith returns a
        // new list and leaves the caller's list unchanged.
        items = newItems.sortedWith(
            compareByDescending<CashbackCategory> { it.isActive }
                .thenBy { it.bankName.lowercase() }
                .thenByDescending { it.percent }
                .thenBy { it.category.lowercase() }
        )
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_cashback, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int = items.size

    fun getItem(position: Int): CashbackCategory = items[position]

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        BankIcons.apply(holder.icon, item.bankKey)
        holder.percent.text = formatPercent(item.percent)
        holder.category.text = item.category
        // Inactive categories stay in the list but are dimmed to 40% opacity.
        holder.itemView.alpha = if (item.isActive) 1f else 0.40f

        holder.itemView.setOnClickListener {
            onClick(item)
        }
    }

    private fun formatPercent(value: Double): String {
        // Whole values drop the fraction and other values use a comma separator, so 5.0 gives "5%"
        // and 1.5 gives "1,5%".
        val text = if (value % 1.0 == 0.0) value.toInt().toString() else value.toString().replace('.', ',')
        return "$text%"
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.cashback_bank_icon)
        val percent: TextView = view.findViewById(R.id.cashback_percent)
        val category: TextView = view.findViewById(R.id.cashback_category)
    }
}
