/*
 * Shows credits as rows in a RecyclerView list. `submit` replaces the whole list and redraws it,
 * `move` shifts one entry to a new position, and each bound row passes its item to the `onClick`
 * callback. The adapter keeps its own list, so later changes to a list given to `submit` are not
 * shown until it is submitted again.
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
import ru.pritabex.apprageledger.credit.CreditFormat

class CreditAdapter(
    private val onClick: (CreditCardItem) -> Unit
) : RecyclerView.Adapter<CreditAdapter.Holder>() {

    private val items = mutableListOf<CreditCardItem>()

    fun submit(newItems: List<CreditCardItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Unlike `move`, this does no bounds check, so a bad position throws.
     */
    fun getItem(position: Int): CreditCardItem = items[position]

    fun move(from: Int, to: Int) {
        // Positions outside the list are ignored, so a stale position does nothing instead of
        // throwing. Example: with 3 items, move(0, 2) removes item 0, which leaves 2 items, and
        // inserting at 2 puts it at the end.
        if (from !in items.indices || to !in items.indices) return
        val item = items.removeAt(from)
        items.add(to, item)
        notifyItemMoved(from, to)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_credit, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.credit.title
        holder.type.text = item.credit.creditType.title
        holder.rate.text = CreditFormat.percent(item.credit.rate)
        BankIcons.apply(holder.bankIcon, item.credit.bankKey)
        holder.remaining.text = "Остаток: ${CreditFormat.money(item.remaining)}"
        // A credit with no next payment date shows a dash in place of the date.
        val next = item.nextPaymentDate?.let { CreditFormat.date(it) } ?: "—"
        holder.payment.text = "Платёж: ${CreditFormat.money(item.monthlyPayment)} · $next"
        // The listener captures the item bound at this moment, and each rebind of a recycled view
        // replaces it.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.credit_title)
        val type: TextView = view.findViewById(R.id.credit_type)
        val rate: TextView = view.findViewById(R.id.credit_rate)
        val bankIcon: ImageView = view.findViewById(R.id.credit_bank_icon)
        val remaining: TextView = view.findViewById(R.id.credit_remaining)
        val payment: TextView = view.findViewById(R.id.credit_payment)
    }
}
