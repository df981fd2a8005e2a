/*
 * Shows a reorderable list of accounts, each row reading the change_acc string filled with the
 * account's label and currency. submitList replaces the whole list, move applies drag steps one at
 * a time, and snapshot returns the current order, so the order read back reflects every move made
 * since the last submit.
 */
package ru.pritabex.apprageledger.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.model.entity.Account

class AccountAdapter(
    private val onItemClick: (Account) -> Unit
) : RecyclerView.Adapter<AccountAdapter.AccountViewHolder>() {
    private val accounts = mutableListOf<Account>()
    fun submitList(list: List<Account>) {
        accounts.clear()
        accounts.addAll(list)
        notifyDataSetChanged()
    }


    /**
     * Removes and then reinserts, matching what notifyItemMoved expects: [A,B,C] with move(0,2)
     * becomes [B,C,A]. Out-of-range indices are ignored.
     */
    fun move(from: Int, to: Int) {
        if (from !in accounts.indices || to !in accounts.indices) return
        val item = accounts.removeAt(from)
        accounts.add(to, item)
        notifyItemMoved(from, to)
    }


    /**
     * A copy, so later drags do not change the returned list.
     */
    fun snapshot(): List<Account> = accounts.toList()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_account_simple, parent, false)
        return AccountViewHolder(v)
    }
    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
        val acc = accounts[position]
        holder.bind(acc)
        // The captured account stays correct after a move, because the holder moves together with
        // its item.
        holder.itemView.setOnClickListener { onItemClick(acc) }
    }
    override fun getItemCount() = accounts.size

    class AccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val text: TextView = itemView.findViewById(R.id.textAccountName)
        fun bind(a: Account) {
            text.text = itemView.context.getString(R.string.change_acc, a.label, a.currency)
        }
    }
}
