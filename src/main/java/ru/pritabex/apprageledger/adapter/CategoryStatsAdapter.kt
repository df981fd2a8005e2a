/*
 * Lists cash-flow entries as rows with a date, plus the description when there is one, and an
 * amount followed by the current currency sign. submitList replaces the entries and setCurrency
 * changes the sign, and each of them redraws every row. Taps pass the row's entry to the
 * constructor callback.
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

class CategoryStatsAdapter(
    private val onClick: (CashFlowDto) -> Unit
) : RecyclerView.Adapter<CategoryStatsAdapter.CategoryStatsViewHolder>() {

    private var cashFlows: List<CashFlowDto> = emptyList()
    /**
     * This sign is shown after every amount until setCurrency replaces it.
     */
    private var currency: String = "₽"

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CategoryStatsViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recyclerview_category_stats, parent, false)

        return CategoryStatsViewHolder(view)
    }

    override fun getItemCount(): Int = cashFlows.size

    override fun onBindViewHolder(
        holder: CategoryStatsViewHolder,
        position: Int
    ) {

        val item = cashFlows[position]

        // Shows day, month and a two-digit year separated by dots. The formatter is built again on
        // every bind.
        val date = item.date.format(
            DateTimeFormatter.ofPattern("dd.MM.yy")
        )

        val sum = "${getFormatInt(item.units)} $currency"
        // A null or empty description leaves only the date. Otherwise the date and description are
        // joined by one space.
        val dateWithDescription = if (item.description?.isNotEmpty() == true) {
            "$date ${item.description}"
        } else date

        holder.date.text = dateWithDescription
        holder.sum.text = sum

        holder.itemView.setOnClickListener {
            onClick(item)
        }
    }

    fun submitList(list: List<CashFlowDto>) {
        // Keeps the caller's list as it is, without sorting, so rows appear in the caller's order.
        cashFlows = list
        notifyDataSetChanged()
    }

    fun setCurrency(newCurrency: String) {
        currency = newCurrency
        notifyDataSetChanged()
    }

    class CategoryStatsViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {

        val date: TextView =
            itemView.findViewById(R.id.stats_date)

        val sum: TextView =
            itemView.findViewById(R.id.stats_sum)
    }
}
