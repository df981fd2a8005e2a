/*
 * Draws the given drawable as a full-width line between neighbouring list items (none after the
 * last one), and leaves room for it below each item but the last.
 */
package ru.pritabex.apprageledger.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class BetweenDividerDecoration(context: Context, @DrawableRes drawableRes: Int) : RecyclerView.ItemDecoration() {

    /**
     * The !! turns a null drawable into a NullPointerException when the decoration is constructed.
     */
    private val divider = ContextCompat.getDrawable(context, drawableRes)!!

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With itemCount 5, positions 0 to 3 get a bottom gap of the divider's height and position
        // 4 gets none. NO_POSITION gets none either.
        if (position != RecyclerView.NO_POSITION && position < state.itemCount - 1) {
            outRect.bottom = divider.intrinsicHeight
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position >= state.itemCount - 1) continue
            // The line starts below the child's bottom margin, inside the gap that getItemOffsets
            // reserved. It spans the parent's width minus the left and right padding.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + divider.intrinsicHeight)
            divider.draw(c)
        }
    }
}
