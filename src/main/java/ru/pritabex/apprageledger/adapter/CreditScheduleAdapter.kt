/*
 * Shows the rows of a credit payment schedule in a RecyclerView list, with each row's number,
 * date, payment, principal and remaining balance. `submit` replaces all rows at once. A tap or a
 * long press passes the row to its callback, and both callbacks do nothing by default.
 */
package ru.pritabex.apprageledger.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.credit.CreditFormat
import ru.pritabex.apprageledger.credit.CreditScheduleRow

class CreditScheduleAdapter(
    private val onClick: (CreditScheduleRow) -> Unit = {},
    private val onLongClick: (CreditScheduleRow) -> Unit = {}
) : RecyclerView.Adapter<CreditScheduleAdapter.Holder>() {

    private val items = mutableListOf<CreditScheduleRow>()

    fun submit(newItems: List<CreditScheduleRow>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_credit_schedule, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = items[position]
        holder.number.text = row.number.toString()
        holder.date.text = CreditFormat.date(row.date)
        holder.payment.text = CreditFormat.money(row.payment)
        // A positive early amount overwrites the payment text set just above with two lines.
        // Example: a payment of 5000 with an early amount of 2000 shows the payment and then "ДС:"
        // with 2000 on the second line, while an early amount of 0 leaves only the payment.
        if (row.earlyAmount > 0.0) {
            holder.payment.text = "${CreditFormat.money(row.payment)}\nДС: ${CreditFormat.money(row.earlyAmount)}"
        }
        holder.principal.text = CreditFormat.money(row.principal)
        holder.balance.text = CreditFormat.money(row.balance)
        // Rows with a zero or negative payment are dimmed to 40% opacity. Alpha is set on every
        // bind so that a recycled view does not keep the dimming from an earlier row.
        holder.itemView.alpha = if (row.payment <= 0.0) 0.4f else 1f
        holder.itemView.setOnClickListener { onClick(row) }
        // Returning true consumes the long press, so the ordinary click does not also fire.
        holder.itemView.setOnLongClickListener {
            onLongClick(row)
            true
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val number: TextView = view.findViewById(R.id.schedule_number)
        val date: TextView = view.findViewById(R.id.schedule_date)
        val payment: TextView = view.findViewById(R.id.schedule_payment)
        val principal: TextView = view.findViewById(R.id.schedule_principal)
        val balance: TextView = view.findViewById(R.id.schedule_balance)
    }
}
