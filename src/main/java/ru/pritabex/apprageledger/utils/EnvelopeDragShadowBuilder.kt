/*
 * Builds a fixed-size square drag shadow drawn from a drawable resource instead of from the
 * dragged view's own pixels.
 */
package ru.pritabex.apprageledger.utils

import android.graphics.Canvas
import android.graphics.Point
import android.view.View

import androidx.core.content.ContextCompat

import ru.pritabex.apprageledger.R

/**
 * Тень при перетаскивании конверта.
 *
 * Использовать точно так же как [android.view.View.DragShadowBuilder]
 */
class EnvelopeDragShadowBuilder(private val source: View) : View.DragShadowBuilder(source) {
    /**
     * This converts 44 dp to pixels; at a density of 2.0 it is 88 px.
     */
    private val sizePx  = (source.resources.displayMetrics.density * 44f).toInt()

    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        outShadowSize.set(sizePx, sizePx)
        // The touch point sits at the centre of the square, so the shadow stays centred under the
        // finger.
        outShadowTouchPoint.set(sizePx / 2, sizePx / 2)
    }

    override fun onDrawShadow(canvas: Canvas) {
        // If the drawable cannot be loaded, nothing is drawn and the shadow stays blank.
        val d = ContextCompat.getDrawable(source.context, R.drawable.ic_payment_arrow_down) ?: return
        // Тень в размере 44 dp из ресурса
        d.setBounds(0, 0, sizePx, sizePx)
        d.draw(canvas)
    }
}
