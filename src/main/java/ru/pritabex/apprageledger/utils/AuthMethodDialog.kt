/*
 * Builds and shows a custom dialog in which the user picks one QuickLoginMode from rows of
 * AuthMethodOption, then passes the choice to onSave. The current choice is kept in the captured
 * local variable selected: row clicks update it and the save button reads it. Cancel and the
 * optional extra action close the dialog without calling onSave. The shown dialog is returned so
 * callers can dismiss it.
 */
package ru.pritabex.apprageledger.utils

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.security.QuickLoginMode

fun showAuthMethodDialog(
    activity: FragmentActivity,
    title: String,
    message: String,
    options: List<AuthMethodOption>,
    selectedMode: QuickLoginMode,
    extraActionLabel: String? = null,
    onExtraAction: (() -> Unit)? = null,
    onSave: (QuickLoginMode) -> Unit
): androidx.appcompat.app.AlertDialog {
    var selected = selectedMode
    // If selectedMode is not among the options, the first option is preselected. An empty options
    // list makes first() throw.
    if (options.none { it.mode == selectedMode }) {
        selected = options.first().mode
    }

    val inflater = LayoutInflater.from(activity)
    val dialogView = inflater.inflate(R.layout.dialog_auth_method, null)
    val titleView = dialogView.findViewById<TextView>(R.id.auth_dialog_title)
    titleView.text = title
    dialogView.findViewById<TextView>(R.id.auth_dialog_message).text = message

    val group = dialogView.findViewById<LinearLayout>(R.id.auth_dialog_group)
    val buttons = mutableListOf<RadioButton>()
    options.forEach { option ->
        val item = inflater.inflate(R.layout.item_auth_option, group, false)
        item.findViewById<TextView>(R.id.auth_option_title).text = option.title
        item.findViewById<TextView>(R.id.auth_option_subtitle).text = option.subtitle
        item.findViewById<android.widget.ImageView>(R.id.auth_option_icon).setImageResource(option.iconRes)
        val radio = item.findViewById<RadioButton>(R.id.auth_option_radio)
        radio.buttonTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.grey))
        // Radio ids are 1000 plus the mode's ordinal, so they stay distinct as long as no two
        // options share a mode.
        radio.id = 1000 + option.mode.ordinal
        radio.isChecked = option.mode == selected
        buttons.add(radio)

        // The whole row handles the click. It clears every radio by hand because the radios sit in
        // a LinearLayout, not a RadioGroup.
        item.setOnClickListener {
            buttons.forEach { btn -> btn.isChecked = false }
            radio.isChecked = true
            selected = option.mode
        }
        group.addView(item)
    }

    val dialog = androidx.appcompat.app.AlertDialog.Builder(activity, R.style.AccountDialogTheme)
        .setView(dialogView)
        .create()

    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    val extraView = dialogView.findViewById<TextView>(R.id.auth_dialog_extra)
    // The extra action is shown only when both the label and the callback are given. It dismisses
    // the dialog before running the callback.
    if (extraActionLabel != null && onExtraAction != null) {
        extraView.text = extraActionLabel
        extraView.visibility = View.VISIBLE
        extraView.setOnClickListener {
            dialog.dismiss()
            onExtraAction()
        }
    }

    dialogView.findViewById<TextView>(R.id.auth_dialog_cancel).setOnClickListener {
        dialog.dismiss()
    }
    // onSave runs before the dialog is dismissed and receives the mode most recently set by a row
    // click.
    dialogView.findViewById<TextView>(R.id.auth_dialog_save).setOnClickListener {
        onSave(selected)
        dialog.dismiss()
    }

    dialog.show()
    return dialog
}
