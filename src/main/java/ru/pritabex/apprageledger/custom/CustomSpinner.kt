/*
 * Spinner that reports when its dropdown opens and closes. Opening is the click that shows the
 * dropdown; closing is the moment the window gets its focus back from the dropdown popup.
 */
package ru.pritabex.apprageledger.custom

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSpinner

class CustomSpinner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatSpinner(context, attrs) {

    private var onOpened: (() -> Unit)? = null
    private var onClosed: (() -> Unit)? = null
    private var open = false

    fun setOnSpinnerOpened(listener: () -> Unit) {
        onOpened = listener
    }

    fun setOnSpinnerClosed(listener: () -> Unit) {
        onClosed = listener
    }

    override fun performClick(): Boolean {
        open = true
        onOpened?.invoke()
        return super.performClick()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (open && hasWindowFocus) {
            open = false
            onClosed?.invoke()
        }
    }
}
