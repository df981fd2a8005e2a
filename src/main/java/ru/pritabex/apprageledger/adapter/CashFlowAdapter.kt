/*
 * Shows cash-flow entries sorted by compareCashFlows, each with its amount, one shared currency
 * symbol, a description, a repeat marker and a scenario marker. submitList sorts and replaces the
 * list, setScenarioUuids picks which rows show the scenario icon, and onItemDismiss drops one row;
 * getItem and onItemComplete read rows by the same sorted position.
 */
package ru.pritabex.apprageledger.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.abs

import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.utils.compareCashFlows
import ru.pritabex.apprageledger.utils.formatInt

class CashFlowAdapter(
        private val onEdit: (CashFlowDto) -> Unit,
        private val onLongPress: ((CashFlowDto, View) -> Boolean)? = null,
) : RecyclerView.Adapter<CashFlowAdapter.CashFlowViewHolder>() {
    private var cashFlows: List<CashFlowDto> = emptyList()
    /**
     * Used for every row until submitList passes a currency.
     */
    private var currency: String = "₽"
    private var scenarioUuids: Set<String> = emptySet()


    fun submitList(items: List<CashFlowDto>, currency: String) {
        this.cashFlows = items.sortedWith(compareCashFlows)
        this.currency = currency
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
    ): CashFlowViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.recyclerview_cash_flow,
                parent,
                false,
        )
        return CashFlowViewHolder(view)
    }

    override fun getItemCount(): Int = cashFlows.size

    override fun onBindViewHolder(holder: CashFlowViewHolder, position: Int) {
        val dto = cashFlows[position]

        holder.itemView.setOnClickListener { onEdit(dto) }
        // Without onLongPress the listener returns false, so the long click is not consumed.
        holder.itemView.setOnLongClickListener { view ->
            onLongPress?.invoke(dto, view) ?: false
        }

        // For a transfer with negative units the minus sign is written by hand before the
        // formatted absolute value, so units -500 give "-" followed by formatInt of 500; all other
        // amounts are formatted as they are.
        val sumText = if (dto.transferId != null && dto.units < 0) {
            "-${abs(dto.units).formatInt}"
        } else {
            dto.units.formatInt
        }
        holder.sum.text = "$sumText $currency"
        holder.description.text = dto.description ?: ""
        holder.repeat.visibility =
            if (!dto.uuidGroup.isNullOrBlank()) View.VISIBLE else View.INVISIBLE
        val inScenario = dto.uuid in scenarioUuids
        holder.scenario.visibility = if (inScenario) View.VISIBLE else View.GONE

        // Зачёркивание выполненных записей
        if (dto.isComplete) {
            // Both branches are needed because holders are recycled: a row that was struck through
            // keeps the flag unless it is cleared.
            holder.description.paintFlags = holder.description.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            holder.description.paintFlags = holder.description.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
    }

    fun setScenarioUuids(uuids: Set<String>) {
        if (scenarioUuids == uuids) return
        scenarioUuids = uuids
        notifyDataSetChanged()
    }

    fun getItem(position: Int): CashFlowDto = cashFlows[position]

    fun onItemComplete(position: Int): CashFlowDto = cashFlows[position]

    fun onItemDismiss(position: Int): CashFlowDto {
        val dto = cashFlows[position]
        // The list is copied before removal because cashFlows holds a read-only list; only the
        // removed row is notified.
        cashFlows = cashFlows.toMutableList()
            .also { it.removeAt(position) }
        notifyItemRemoved(position)
        return dto
    }

    class CashFlowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val description: TextView = itemView.findViewById(R.id.desc)
        val sum: TextView = itemView.findViewById(R.id.sum)
        val repeat: ImageView = itemView.findViewById(R.id.repeat_img)
        val scenario: ImageView = itemView.findViewById(R.id.scenario_img)
    }
}
