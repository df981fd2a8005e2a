/*
 * Shows short user messages. Without an action callback it falls back to a plain Toast; with one
 * it builds a styled Snackbar on the activity's content view, using a custom font, a purple tint
 * and black text, plus an action button that runs the callback.
 */
package ru.pritabex.apprageledger.utils

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.google.android.material.snackbar.Snackbar

import ru.pritabex.apprageledger.R

fun showToast(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * When onActionClick is given, context must be an Activity, or the cast below throws
 * ClassCastException.
 */
fun showSnackbar(context: Context, message: String, onActionClick: (() -> Unit)? = null) {
    if (onActionClick == null) {
        showToast(context, message)
        return
    }

    val typeface = ResourcesCompat.getFont(context, R.font.shantell)

    val snackbar = Snackbar.make(
        (context as Activity).findViewById(android.R.id.content),
        message,
        7000
    )

    snackbar.view.setBackgroundResource(R.drawable.snackbar_background)

    val backgroundColor = ColorStateList.valueOf(
        ContextCompat.getColor(context, R.color.soft_purple)
    )

    snackbar.setBackgroundTintList(backgroundColor)
    snackbar.view.setBackgroundTintList(backgroundColor)

    val snackbarTextView = snackbar.view.findViewById<TextView>(
        com.google.android.material.R.id.snackbar_text
    ).apply {
        // Up to three lines are shown; with ellipsize null, longer text is cut off without an
        // ellipsis.
        maxLines = 3
        ellipsize = null
        this.typeface = typeface
        setTextColor(Color.BLACK)
    }

    snackbar.setAction("Жми") { onActionClick.invoke() }

    snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_action).apply {
        this.typeface = typeface
        elevation = 1f
        setTextColor(Color.BLACK)
    }


    snackbar.show()
}
