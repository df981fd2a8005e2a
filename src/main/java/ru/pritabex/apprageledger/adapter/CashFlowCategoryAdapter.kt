/*
 * Lays out category chips followed by one extra add tile, tracks a single selected category by
 * uuid, and supports drag reordering of the chips. The add tile always sits at the position after
 * the last category, so it is kept out of the data list. Tapping a chip marks it selected and then
 * calls onSelect; tapping the tile calls onAdd. orderedUuids and customCategoryCount read the
 * current order and the number of non-basic categories.
 */
package ru.pritabex.apprageledger.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.card.MaterialCardView

import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.model.entity.Category

class CashFlowCategoryAdapter(
        private val onSelect: (Category) -> Unit, private val onEdit: (Category) -> Unit,
        private val onAdd: () -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        private const val TYPE_CATEGORY = 0
        private const val TYPE_ADD = 1
    }

    private val items = mutableListOf<Category>()
    private var selectedUuid: String? = null


    fun submit(categories: List<Category>) {
        items.clear()
        items.addAll(categories)
        notifyDataSetChanged()
    }


    fun move(from: Int, to: Int): Boolean {
        // Both indices must fall inside the categories, which keeps the add tile from being moved;
        // a move onto itself also returns false.
        if (from !in items.indices || to !in items.indices || from == to) return false
        val item = items.removeAt(from)
        items.add(to, item)
        notifyItemMoved(from, to)
        return true
    }


    fun orderedUuids(): List<String> = items.map { it.uuid }


    fun customCategoryCount(): Int = items.count { !it.isBasic }


    /**
     * Any change rebinds every row, since both the old and the new chip must redraw their stroke;
     * passing null clears the selection.
     */
    fun setSelected(uuid: String?) {
        if (selectedUuid == uuid) return
        selectedUuid = uuid
        notifyDataSetChanged()
    }


    fun categoryAt(position: Int): Category? = items.getOrNull(position)
    fun categoryByUuid(uuid: String?): Category? {
        if (uuid == null) return null
        return items.firstOrNull { it.uuid == uuid }
    }

    /**
     * With three categories there are four rows, and position 3 is the add tile.
     */
    override fun getItemViewType(position: Int): Int =
        if (position == items.size) TYPE_ADD else TYPE_CATEGORY

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_ADD) {
            AddHolder(inflater.inflate(R.layout.item_category_add, parent, false))
        } else {
            CategoryHolder(inflater.inflate(R.layout.item_category_chip, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AddHolder) {
            holder.itemView.setOnClickListener { onAdd() }
            return
        }
        val category = items[position]
        (holder as CategoryHolder).bind(category)
    }

    override fun getItemCount(): Int = items.size + 1

    inner class CategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val name: TextView = itemView.findViewById(R.id.category_name)
        fun bind(category: Category) {
            name.text = category.name
            val card = itemView as MaterialCardView
            val isSelected = category.uuid == selectedUuid
            val density = card.resources.displayMetrics.density
            // Selected chips get a 2dp stroke and others 1dp, converted to pixels; at density 2.0
            // that is 4px versus 2px.
            card.strokeWidth = if (isSelected) (2f * density).toInt() else (1f * density).toInt()
            card.setStrokeColor(
                card.resources.getColor(
                    if (isSelected) R.color.purple else R.color.soft_purple,
                    null
                )
            )
            // setSelected runs before onSelect, so the highlight is already updated when the
            // callback runs.
            itemView.setOnClickListener {
                setSelected(category.uuid)
                onSelect(category)
            }
        }
    }

    inner class AddHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
