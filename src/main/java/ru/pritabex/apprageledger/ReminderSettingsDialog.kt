/*
 * Shows a reminder dialog with two wheel pickers, one for a number of days from 0 to 60 and one
 * for an hour from 0 to 23. Both start at the given values, and onSave receives the chosen pair
 * only when Save is pressed.
 */
package ru.pritabex.apprageledger

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.itheima.wheelpicker.WheelPicker

object ReminderSettingsDialog {

    /**
     * @param days initially selected number of days, clamped to 0..60
     * @param onSave called with (days, hour) when user presses Save
     */
    fun show(
        activity: AppCompatActivity,
        days: Int,
        hour: Int,
        onSave: (days: Int, hour: Int) -> Unit,
    ) {
        val view = activity.layoutInflater.inflate(R.layout.dialog_reminder_settings, null)
        val daysPicker = view.findViewById<WheelPicker>(R.id.reminder_days_picker)
        val hourPicker = view.findViewById<WheelPicker>(R.id.reminder_hour_picker)

        daysPicker.data = (0..60).map { it.toString() }
        // Out-of-range input is clamped, so days = 75 selects 60 and -3 selects 0.
        daysPicker.selectedItemPosition = days.coerceIn(0, 60)
        // Hours are zero-padded for display, so 7 shows as "07".
        hourPicker.data = (0..23).map { "%02d".format(it) }
        hourPicker.selectedItemPosition = hour.coerceIn(0, 23)

        val dialog = MaterialAlertDialogBuilder(activity, R.style.AppDialogTheme)
            .setTitle("Напоминание")
            .setView(view)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Сохранить") { _, _ ->
                onSave(daysPicker.currentItemPosition, hourPicker.currentItemPosition)
            }
            .create()

        // Dialog buttons exist only once the dialog is shown, so they are styled here. getButton
        // is null-checked before use.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                setTextColor(activity.getColor(R.color.purple))
                textSize = 16f
                isAllCaps = false
            }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.apply {
                setTextColor(activity.getColor(R.color.grey))
                textSize = 16f
                isAllCaps = false
            }
        }

        dialog.show()
    }
}
