/*
 * Backs an account management list where each row shows only the label and tapping it passes that
 * account to onEdit. submitList replaces the list wholesale, moveItem reorders it in place, and
 * currentItems reads it back as a copy.
 */
package ru.pritabex.apprageledger.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.model.entity.Account

class AccountManageAdapter(
    private val onEdit: (Account) -> Unit
) : RecyclerView.Adapter<AccountManageAdapter.Holder>() {


    private val items = mutableListOf<Account>()


    fun submitList(accounts: List<Account>) {
        items.clear()
        items.addAll(accounts)
        notifyDataSetChanged()
    }


    /**
     * Returns false and leaves the list alone when either index is out of range; otherwise [A,B,C]
     * with moveItem(2,0) becomes [C,A,B] and true is returned.
     */
    fun moveItem(from: Int, to: Int): Boolean {
        if (from !in items.indices || to !in items.indices) return false
        val account = items.removeAt(from)
        items.add(to, account)
        notifyItemMoved(from, to)
        return true
    }


    fun currentItems(): List<Account> = items.toList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_account_manage, parent, false
        )
        return Holder(view)
    }


    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(items[position])
    }


    override fun getItemCount(): Int = items.size


    /**
     * Inner so bind can reach onEdit; the listener is reset on every bind, so a recycled row
     * always edits the account it currently shows.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val name: TextView = itemView.findViewById(R.id.account_name)
        fun bind(account: Account) {
            name.text = account.label
            itemView.setOnClickListener { onEdit(account) }
        }
    }
}
