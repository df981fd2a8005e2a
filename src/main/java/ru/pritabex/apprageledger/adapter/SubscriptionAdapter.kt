/*
 * Lists subscription plans with their price and a check mark on the chosen one. The plans, the
 * selected plan and the yearly flag are all read at bind time. Each setter therefore stores its
 * value and redraws every row, and submit sets all three at once. A tap only reports the plan
 * through onSelect, so the mark moves only when the caller then calls setSelected.
 */
package ru.pritabex.apprageledger.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.utils.getFormatInt

/** Список тарифов с отметкой выбранного. */
class SubscriptionAdapter(
    private val onSelect: (SubscriptionType) -> Unit
) : RecyclerView.Adapter<SubscriptionAdapter.Holder>() {

    private var plans: List<SubscriptionType> = emptyList()
    /**
     * Null means no row is marked, because each row's plan is compared with == against this value.
     */
    private var selected: SubscriptionType? = null
    /**
     * When true, rows prefer the annual price, but plans without one still show their monthly
     * price.
     */
    private var yearly: Boolean = false

    fun submit(plans: List<SubscriptionType>, selected: SubscriptionType?, yearly: Boolean) {
        this.plans = plans
        this.selected = selected
        this.yearly = yearly
        notifyDataSetChanged()
    }

    fun setSelected(plan: SubscriptionType) {
        selected = plan
        notifyDataSetChanged()
    }

    fun setYearly(value: Boolean) {
        yearly = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_subscription_plan, parent, false)
        )

    override fun onBindViewHolder(holder: Holder, position: Int) =
        holder.bind(plans[position])

    override fun getItemCount() = plans.size

    /**
     * Inner so that bind can read the adapter's selected plan and yearly flag.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val name: TextView = itemView.findViewById(R.id.subscription_name)
        private val price: TextView = itemView.findViewById(R.id.subscription_price)
        private val check: ImageView = itemView.findViewById(R.id.subscription_check)

        fun bind(plan: SubscriptionType) {
            name.text = plan.displayName

            // показываем цену и режим оплаты (месяц/год/разово)
            price.text = when {
                plan == SubscriptionType.FREE -> "0 ₽"
                plan.isLifetime -> plan.price?.let { "${it.toInt().getFormatInt()} ₽ разово" } ?: "Бессрочно"
                yearly && plan.annualPrice != null -> "${plan.annualPrice.toInt().getFormatInt()} ₽ / год"
                plan.price != null -> "${plan.price.toInt().getFormatInt()} ₽ / мес"
                else -> "—"
            }

            check.visibility = if (plan == selected) View.VISIBLE else View.GONE
            itemView.setOnClickListener { onSelect(plan) }
        }
    }
}
