/*
 * Builds and shows a modal editor that either creates a tracked subscription or edits an existing
 * one. The form is filled from `existing` when it is present. Local variables `startDate`,
 * `nextDate` and `nextEdited` are captured by the field listeners, so the period picker and both
 * date pickers share one state. The positive button's click handler is replaced once the dialog is
 * shown, so input is checked before anything is saved. A valid entry is saved in the activity's
 * `lifecycleScope`: the repository write runs first, then the scheduler sync, then the dialog is
 * dismissed and `onSaved` is called.
 */
package ru.pritabex.apprageledger

import android.content.DialogInterface
import android.text.InputType
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.constants.BillingPeriods
import ru.pritabex.apprageledger.manager.TrackedSubscriptionScheduler
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.TrackedSubscription
import ru.pritabex.apprageledger.repository.AppRepository

object TrackedSubscriptionEditorDialog {

    /**
     * This format is used only for display, because the dates are kept as `LocalDate` and the text
     * fields are never parsed back.
     */
    private val dateFormat = DateTimeFormatter.ofPattern("dd.MM.yyyy")

    fun show(
        activity: AppCompatActivity,
        userDto: UserDto,
        existing: TrackedSubscription?,
        onSaved: () -> Unit,
        pickDate: (LocalDate, (LocalDate) -> Unit) -> Unit,
    ) {
        val view = activity.layoutInflater.inflate(R.layout.dialog_tracked_subscription, null)

        val titleLayout = view.findViewById<TextInputLayout>(R.id.tracked_title_layout)
        val titleInput = view.findViewById<TextInputEditText>(R.id.tracked_title_input)
        val categoryInput = view.findViewById<TextInputEditText>(R.id.tracked_category_input)
        val priceInput = view.findViewById<TextInputEditText>(R.id.tracked_price_input)
        val periodInput = view.findViewById<MaterialAutoCompleteTextView>(R.id.tracked_period_input)
        val startInput = view.findViewById<TextInputEditText>(R.id.tracked_start_input)
        val nextInput = view.findViewById<TextInputEditText>(R.id.tracked_next_input)
        val notesInput = view.findViewById<TextInputEditText>(R.id.tracked_notes_input)

        // Пока пользователь не выбрал дату следующего списания вручную, она считается автоматически.
        var startDate = existing?.startDate ?: LocalDate.now()
        // For a new subscription, the start is today and the next payment defaults to one month
        // ahead.
        var nextDate = existing?.nextPaymentDate ?: LocalDate.now().plusMonths(1)
        // Once this flag is true, `autoNextDate` stops overwriting the next date. It is reset only
        // when a period is chosen from the list.
        var nextEdited = false

        val periodLabels = BillingPeriods.ALL.map { it.label }
        val periodLabelArray = periodLabels.toTypedArray<CharSequence>()
        // The stored value is a period key, while the field shows its label. On save, `fromLabel`
        // turns the label back into a key.
        val currentPeriod = existing?.period ?: "MONTHLY"
        periodInput.setText(BillingPeriods.label(currentPeriod), false)
        // Typing is disabled, so the period text can only come from the list dialog, whose labels
        // all come from `BillingPeriods.ALL`.
        periodInput.isFocusable = false
        periodInput.isCursorVisible = false
        periodInput.inputType = InputType.TYPE_NULL

        // Derives the next payment date by advancing the start date by the selected period, then
        // redraws both date fields.
        fun autoNextDate() {
            if (!nextEdited) {
                nextDate = BillingPeriods.advance(startDate, BillingPeriods.fromLabel(periodInput.text?.toString() ?: ""))
                renderDates(startInput, startDate, nextInput, nextDate)
            }
        }

        periodInput.setOnClickListener {
            MaterialAlertDialogBuilder(activity, R.style.AppDialogTheme)
                .setTitle("Период списания")
                .setItems(periodLabelArray) { _, which ->
                    periodInput.setText(periodLabels[which], false)
                    // Choosing a period drops any manually picked next date, so the new period
                    // takes effect.
                    nextEdited = false
                    autoNextDate()
                }
                .show()
        }

        titleInput.setText(existing?.title ?: "")
        categoryInput.setText(existing?.category ?: "")
        // Whole prices are shown without a fraction, and others with a comma: 299.0 becomes "299"
        // and 149.5 becomes "149,5". The save path turns the comma back into a dot, so the value
        // round-trips.
        priceInput.setText(existing?.price?.let { if (it % 1.0 == 0.0) it.toInt().toString() else it.toString().replace('.', ',') } ?: "")
        notesInput.setText(existing?.notes ?: "")
        renderDates(startInput, startDate, nextInput, nextDate)

        startInput.setOnClickListener {
            pickDate(startDate) { picked ->
                startDate = picked
                // A new start date moves the next date along with it, unless the user has already
                // picked the next date by hand.
                autoNextDate()
            }
        }

        nextInput.setOnClickListener {
            pickDate(nextDate) { picked ->
                nextDate = picked
                // From now on, changing the start date or picking again will not recompute this
                // date. Only choosing a period resets it.
                nextEdited = true
                renderDates(startInput, startDate, nextInput, nextDate)
            }
        }

        val dialog = MaterialAlertDialogBuilder(activity, R.style.AppDialogTheme)
            .setTitle(if (existing == null) "Новая подписка" else "Изменить подписку")
            .setView(view)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton("Сохранить", null)
            .create()

        // The dialog's buttons exist only after it is shown, so the styling and the click override
        // are applied here.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.apply {
                setTextColor(activity.getColor(R.color.purple))
                textSize = 16f
                isAllCaps = false
            }
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.apply {
                setTextColor(activity.getColor(R.color.grey))
                textSize = 16f
                isAllCaps = false
            }
            // Replacing the button's listener bypasses the dialog's automatic dismiss, so the
            // dialog stays open when validation fails.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                titleLayout.error = null
                val title = titleInput.text?.toString()?.trim().orEmpty()
                if (title.isBlank()) {
                    titleLayout.error = "Введите название"
                    return@setOnClickListener
                }
                // A next date on the same day as the start is accepted. Only an earlier date is
                // rejected.
                if (nextDate.isBefore(startDate)) {
                    Toast.makeText(activity, "Дата списания раньше начала", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // An empty or unparsable price becomes null and is saved as null rather than
                // rejected.
                val price = priceInput.text?.toString()?.trim()?.replace(',', '.')?.toDoubleOrNull()
                val category = categoryInput.text?.toString()?.trim().orEmpty()
                val period = BillingPeriods.fromLabel(periodInput.text?.toString() ?: "")
                val notes = notesInput.text?.toString()?.trim().orEmpty()

                // A new record gets id 0 and a random UUID, while an edit keeps the existing id,
                // UUID, creation time and active flag. Reminders are always set to enabled with 7
                // days' notice.
                val updated = TrackedSubscription(
                    id = existing?.id ?: 0L,
                    uuid = existing?.uuid ?: UUID.randomUUID().toString(),
                    userLogin = userDto.login,
                    title = title,
                    category = category,
                    price = price,
                    period = period,
                    startDate = startDate,
                    nextPaymentDate = nextDate,
                    notifyEnabled = true,
                    notifyDaysBefore = 7,
                    isActive = existing?.isActive ?: true,
                    notes = notes,
                    isDelete = false,
                    createdAt = existing?.createdAt ?: LocalDateTime.now(),
                    updatedAt = LocalDateTime.now(),
                )

                // The scheduler is synced only after the save finishes, so it sees the new row.
                // The dialog is dismissed and `onSaved` is called last.
                it.isEnabled = false
                activity.lifecycleScope.launch {
                    AppRepository(activity).saveTrackedSubscription(updated)
                    TrackedSubscriptionScheduler.sync(activity)
                    dialog.dismiss()
                    onSaved()
                }
            }
        }
        dialog.show()
    }

    /**
     * Always writes both fields together, so the start and next dates stay displayed in the same
     * format.
     */
    private fun renderDates(
        startInput: TextInputEditText,
        startDate: LocalDate,
        nextInput: TextInputEditText,
        nextDate: LocalDate,
    ) {
        startInput.setText(startDate.format(dateFormat))
        nextInput.setText(nextDate.format(dateFormat))
    }
}
