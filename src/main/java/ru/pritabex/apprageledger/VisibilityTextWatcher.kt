/*
 * Makes the given image button visible whenever the watched text changes; nothing here hides it
 * again.
 */
package ru.pritabex.apprageledger

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageButton

class VisibilityTextWatcher(private val plusOrMinus: ImageButton): TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Fires on deletions too, so an emptied field still shows the button.
        plusOrMinus.visibility = View.VISIBLE
    }

    override fun afterTextChanged(s: Editable?) {

    }
}
