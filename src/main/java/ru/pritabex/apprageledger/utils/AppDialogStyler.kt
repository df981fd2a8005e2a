/*
 * Restyles a dialog's window with a custom background, 90% of the screen width and centred
 * placement, then centres the alert title and colours it purple. findAlertTitle walks the view
 * tree depth-first and returns the first TextView whose resource entry name is alertTitle,
 * whatever package defined that id.
 */
package ru.pritabex.apprageledger.utils

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import ru.pritabex.apprageledger.R

fun Dialog.styleAppDialog() {
    val window = window ?: return
    window.setBackgroundDrawableResource(R.drawable.dialog_background)
    // On a screen 1080 pixels wide the dialog becomes 972 pixels wide, and its height wraps the
    // content.
    window.setLayout((context.resources.displayMetrics.widthPixels * 0.9f).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    window.setGravity(Gravity.CENTER)
    val titleView = findAlertTitle(window.decorView)
    if (titleView != null) {
        titleView.gravity = Gravity.CENTER
        titleView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        titleView.setTextColor(ContextCompat.getColor(titleView.context, R.color.purple))
    }
}

private fun Dialog.findAlertTitle(root: View): TextView? {
    if (root is TextView && root.id != View.NO_ID) {
        val name = runCatching { context.resources.getResourceEntryName(root.id) }.getOrNull()
        if (name == "alertTitle") {
            return root
        }
    }
    if (root is android.view.ViewGroup) {
        for (i in 0 until root.childCount) {
            val child = root.getChildAt(i)
            val found = findAlertTitle(child)
            if (found != null) return found
        }
    }
    return null
}

// The same styling with the dialog passed in (callers write styleAppDialog(dialog)).
@JvmName("styleAppDialogOf")
fun styleAppDialog(dialog: Dialog) = dialog.styleAppDialog()
