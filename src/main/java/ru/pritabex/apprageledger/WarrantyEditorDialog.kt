/*
 * Shows a form dialog that creates a new warranty or edits an existing one, prefilling the fields
 * from it. The start and end dates live in local variables. The caller-supplied date picker
 * updates them through callbacks, and the date fields are redrawn from them. The save handler is
 * attached only after the dialog is shown, so a failed check keeps the dialog open. A valid form
 * becomes a Warranty that is stored through AppRepository, then reminders are resynced, the dialog
 * closes and onSaved runs.
 */
package ru.pritabex.apprageledger

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.manager.WarrantyReminderScheduler
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Warranty
import ru.pritabex.apprageledger.repository.AppRepository

object WarrantyEditorDialog {

    /**
     * Used only to display dates; the dates themselves stay as LocalDate and are never parsed back
     * from the text fields.
     */
    private val dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    /**
     * [pickDate] — получает начальную дату и передаёт выбранную дату в callback.
     * [onSaved] — вызывается после сохранения гарантии.
     */
    fun show(
        activity: AppCompatActivity,
        userDto: UserDto,
        existing: Warranty?,
        onSaved: () -> Unit,
        pickDate: (initial: LocalDate, callback: (LocalDate) -> Unit) -> Unit
    ) {
        val view = activity.layoutInflater.inflate(R.layout.dialog_warranty_edit, null)

        val titleLayout = view.findViewById<TextInputLayout>(R.id.warranty_title_layout)
        val title = view.findViewById<TextInputEditText>(R.id.warranty_title_input)
        val category = view.findViewById<TextInputEditText>(R.id.warranty_category_input)
        val model = view.findViewById<TextInputEditText>(R.id.warranty_model_input)
        val serial = view.findViewById<TextInputEditText>(R.id.warranty_serial_input)
        val store = view.findViewById<TextInputEditText>(R.id.warranty_store_input)
        val price = view.findViewById<TextInputEditText>(R.id.warranty_price_input)
        val start = view.findViewById<TextInputEditText>(R.id.warranty_start_input)
        val end = view.findViewById<TextInputEditText>(R.id.warranty_end_input)
        val notes = view.findViewById<TextInputEditText>(R.id.warranty_notes_input)

        // With no existing warranty, the period runs from today to the same day one year later.
        var startDate = existing?.startDate ?: LocalDate.now()
        var endDate = existing?.endDate ?: LocalDate.now().plusYears(1)

        title.setText(existing?.title.orEmpty())
        category.setText(existing?.category.orEmpty())
        model.setText(existing?.model.orEmpty())
        serial.setText(existing?.serialNumber.orEmpty())
        store.setText(existing?.store.orEmpty())
        // Whole prices are shown without a fraction and others with a comma separator, e.g. 1500.0
        // becomes "1500" and 1499.5 becomes "1499,5".
        price.setText(
            existing?.price?.let { p ->
                if (p.toDouble() % 1.0 == 0.0) p.toInt().toString()
                else p.toDouble().toString().replace('.', ',')
            }.orEmpty()
        )
        notes.setText(existing?.notes.orEmpty())

        // Reads the current startDate and endDate values, so it is called once here and again
        // after every pick.
        fun renderDates() {
            start.setText(startDate.format(dateFormat))
            end.setText(endDate.format(dateFormat))
        }
        renderDates()

        // The picker starts from the current date and hands its choice back through the callback,
        // which updates the shared variable before redrawing.
        start.setOnClickListener {
            pickDate(startDate) { d -> startDate = d; renderDates() }
        }
        end.setOnClickListener {
            pickDate(endDate) { d -> endDate = d; renderDates() }
        }

        // The positive button gets a null listener here because its real click handler is attached
        // in the show listener.
        val dialog = MaterialAlertDialogBuilder(activity, R.style.AppDialogTheme)
            .setTitle(if (existing == null) "Новая гарантия" else "Изменить гарантию")
            .setView(view)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Сохранить", null)
            .create()

        // Dialog buttons exist only after the dialog is shown, so styling and wiring must happen
        // here.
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
            // Replacing the button's click listener stops the automatic dismiss, so the dialog
            // closes only through the explicit dismiss after saving.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                titleLayout.error = null
                val name = title.text?.toString()?.trim().orEmpty()
                if (name.isBlank()) {
                    titleLayout.error = "Введите название"; return@setOnClickListener
                }
                if (endDate.isBefore(startDate)) {
                    Toast.makeText(activity, "Дата окончания раньше начала", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // Accepts either decimal separator, e.g. "12,5" becomes 12.5; empty or unparseable
                // text gives a null price instead of an error.
                val priceVal = price.text?.toString()?.trim()
                    ?.replace(',', '.')?.toDoubleOrNull()

                // A new entry gets id 0, a fresh UUID and reminders on seven days ahead, while an
                // edit keeps its id, uuid, reminder switch, lead days and createdAt.
                val entity = Warranty(
                    existing?.id ?: 0L,
                    existing?.uuid ?: UUID.randomUUID().toString(),
                    userDto.login,
                    name,
                    category.text?.toString()?.trim().orEmpty(),
                    model.text?.toString()?.trim().orEmpty(),
                    serial.text?.toString()?.trim().orEmpty(),
                    store.text?.toString()?.trim().orEmpty(),
                    priceVal,
                    startDate,
                    endDate,
                    existing?.notifyEnabled ?: true,
                    existing?.notifyDaysBefore ?: 7,
                    notes.text?.toString()?.trim().orEmpty(),
                    false,
                    existing?.createdAt ?: LocalDateTime.now(),
                    LocalDateTime.now()
                )

                // Runs in the activity's lifecycle scope; the dialog is dismissed and onSaved is
                // called only after both the save and the reminder sync have finished.
                it.isEnabled = false
                activity.lifecycleScope.launch {
                    val repo = AppRepository(activity)
                    repo.saveWarranty(entity)
                    // пересинхронизация напоминаний после сохранения
                    WarrantyReminderScheduler.sync(activity)
                    dialog.dismiss()
                    onSaved()
                }
            }
        }
        dialog.show()
    }
}
