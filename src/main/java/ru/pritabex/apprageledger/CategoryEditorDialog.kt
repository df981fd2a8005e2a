/*
 * Builds and shows a modal dialog that creates or edits a category: a name field, a grid of
 * selectable icons and two default-flag checkboxes, with the result saved or deleted through
 * AppRepository. A local renderIcons function rebuilds the icon grid whenever the selected key
 * changes. Long-pressing an icon opens a floating preview that follows the finger across the grid,
 * and releasing picks the icon under the finger. The local vars selectedIcon, preview,
 * previewImage, previewIconKey and highlightedView are captured state shared by all these
 * listeners. Button handlers are attached in the show listener, and onSaved runs only after a
 * successful repository call.
 */
package ru.pritabex.apprageledger

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.GridLayout
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.constants.CategoryIcons
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.styleAppDialog

/**
 * Holds no state of its own; each show call inflates fresh views and creates its own captured
 * variables.
 */
object CategoryEditorDialog {
    fun show(
        activity: AppCompatActivity,
        userDto: UserDto,
        category: Category?,
        onSaved: () -> Unit
    ) {
        // Inflated with a null parent because the alert dialog supplies the container through
        // setView.
        val dialogView = activity.layoutInflater.inflate(R.layout.dialog_category, null)
        val nameLayout = dialogView.findViewById<TextInputLayout>(R.id.category_name_layout)
        val nameInput = dialogView.findViewById<TextInputEditText>(R.id.category_name_input)
        val iconGrid = dialogView.findViewById<GridLayout>(R.id.category_icons)
        val defaultIncome = dialogView.findViewById<MaterialCheckBox>(R.id.category_default_income)
        val defaultExpense = dialogView.findViewById<MaterialCheckBox>(R.id.category_default_expense)

        nameInput.setText(category?.name.orEmpty())
        defaultIncome.isChecked = category?.isDefaultIncome == true
        defaultExpense.isChecked = category?.isDefaultExpense == true

        // A new category starts on "CAT_MONEY"; an existing one keeps its stored iconPath.
        var selectedIcon = category?.iconPath ?: "CAT_MONEY"

        // Закреплённый preview на время удержания
        var preview: Dialog? = null
        // The preview's ImageView is kept so that dragging can swap its drawable without
        // recreating the dialog. previewIconKey is the key currently shown, and on release it
        // becomes the selection. highlightedView is the grid child highlighted last during a drag.
        var previewImage: ImageView? = null
        var previewIconKey: String? = null
        var highlightedView: View? = null

        // Dismisses any open preview first, so at most one preview dialog exists at a time.
        fun showIconPreview(key: String) {
            preview?.dismiss()
            // These sizes are raw pixels, unlike the grid sizes, which are scaled by density.
            val panelSize = 512
            val paddingSize = 24
            val panelContent = ImageView(activity).apply {
                layoutParams = ViewGroup.LayoutParams(panelSize, panelSize)
                scaleType = ImageView.ScaleType.FIT_CENTER
                setPadding(paddingSize, paddingSize, paddingSize, paddingSize)
                setImageDrawable(CategoryIcons.drawable(activity, key))
            }
            preview = Dialog(activity).apply {
                requestWindowFeature(Window.FEATURE_NO_TITLE)
                setContentView(panelContent)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setLayout(panelSize, panelSize)
                window?.setGravity(Gravity.TOP.or(Gravity.CENTER_HORIZONTAL))
                window?.attributes = window?.attributes?.apply {
                    // Pushes the panel 110 dp below the top; at density 3 that is 330 px.
                    y = (110 * activity.resources.displayMetrics.density).toInt()
                }
                setCanceledOnTouchOutside(true)
                // A window that takes neither focus nor touches leaves the gesture with the grid
                // icon that began the long press. That icon's ACTION_MOVE handler can then keep
                // steering the preview.
                window?.addFlags(
                    android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                        android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                )
                // Closes the panel on release or cancel whenever a touch does reach it.
                val dismissListener = View.OnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_UP ||
                        event.action == MotionEvent.ACTION_CANCEL) {
                        dismiss()
                        true
                    } else false
                }
                panelContent.setOnTouchListener(dismissListener)
                window?.decorView?.setOnTouchListener(dismissListener)
            }
            previewImage = panelContent
            previewIconKey = key
            // Clearing the three fields on dismiss makes preview != null the signal that a hold is
            // in progress.
            preview?.setOnDismissListener {
                preview = null
                previewImage = null
                previewIconKey = null
            }
            preview?.show()
        }

        // Removes and recreates every icon view, so the highlight always reflects the current
        // selectedIcon.
        fun renderIcons() {
            iconGrid.removeAllViews()
            // Cells are 44 dp, with 3 dp margins and padding; at density 2 that gives 88 px cells
            // and 6 px spacing.
            val iconSize = (44 * activity.resources.displayMetrics.density).toInt()
            val margin = (3 * activity.resources.displayMetrics.density).toInt()
            CategoryIcons.keys(activity).forEach { iconKey ->
                val iconView = ImageView(activity)
                iconView.layoutParams = GridLayout.LayoutParams().apply {
                    width = iconSize
                    height = iconSize
                    setMargins(margin, margin, margin, margin)
                }
                iconView.setImageDrawable(CategoryIcons.drawable(activity, iconKey))
                iconView.scaleType = ImageView.ScaleType.FIT_CENTER
                iconView.contentDescription = iconKey
                // The tag lets the drag handler map any grid child back to its icon key.
                iconView.tag = iconKey
                iconView.setPadding(margin, margin, margin, margin)
                iconView.background = if (iconKey == selectedIcon) {
                    ContextCompat.getDrawable(activity, R.drawable.icon_selected_background)
                } else {
                    null
                }
                // A plain tap changes the selection and rebuilds the grid so the highlight moves.
                iconView.setOnClickListener {
                    selectedIcon = iconKey
                    renderIcons()
                }

                // Returning true consumes the long click, so no click follows it when the finger
                // lifts.
                iconView.setOnLongClickListener {
                    showIconPreview(iconKey)
                    true
                }
                // Always returns false so the view's own click and long-click detection still
                // receive every event.
                iconView.setOnTouchListener { _, event ->
                    when (event.action) {
                        MotionEvent.ACTION_MOVE -> {
                            // Tracking happens only while a preview is open, that is, after a long
                            // press.
                            if (preview != null) {
                                val rawX = event.rawX
                                val rawY = event.rawY
                                // rawX and rawY are screen coordinates, so each child is
                                // hit-tested against its on-screen bounds from
                                // getLocationOnScreen.
                                for (i in 0 until iconGrid.childCount) {
                                    val child = iconGrid.getChildAt(i)
                                    val loc = IntArray(2)
                                    child.getLocationOnScreen(loc)
                                    val childX = loc[0]
                                    val childY = loc[1]
                                    if (rawX >= childX && rawX <= childX + child.width &&
                                        rawY >= childY && rawY <= childY + child.height) {
                                        val iconKeyOnTouch = child.tag as? String
                                        // Work happens only when the finger enters an icon other
                                        // than the one already previewed. The previously
                                        // highlighted view keeps the selected background only if
                                        // its key is the current selection; otherwise its
                                        // background is cleared.
                                        if (iconKeyOnTouch != null && iconKeyOnTouch != previewIconKey) {
                                            // Визуально выделяем иконку под пальцем
                                            highlightedView?.background = if (previewIconKey == selectedIcon) {
                                                ContextCompat.getDrawable(activity, R.drawable.icon_selected_background)
                                            } else null
                                            highlightedView = child
                                            child.background = ContextCompat.getDrawable(activity, R.drawable.icon_selected_background)
                                            previewIconKey = iconKeyOnTouch
                                            previewImage?.setImageDrawable(
                                                CategoryIcons.drawable(activity, iconKeyOnTouch)
                                            )
                                        }
                                        // Stops at the first hit; a finger in a gap between icons
                                        // changes nothing.
                                        break
                                    }
                                }
                            }
                        }
                        // Without an open preview previewIconKey is null, so an ordinary tap
                        // leaves the selection to the click listener.
                        MotionEvent.ACTION_UP -> {
                            // The key is copied before dismiss because the dismiss listener sets
                            // previewIconKey to null.
                            val iconKeyOnTouch = previewIconKey
                            preview?.dismiss()
                            // The rebuild is posted so it runs after the current touch dispatch
                            // finishes, not while the touched view is still handling it. It also
                            // clears the drag highlight.
                            if (iconKeyOnTouch != null) {
                                selectedIcon = iconKeyOnTouch
                                // Сбрасываем выделение предпросмотра
                                iconView.post { renderIcons() }
                            }
                        }
                        // A cancelled gesture discards the preview and redraws the grid, but
                        // leaves selectedIcon unchanged.
                        MotionEvent.ACTION_CANCEL -> {
                            preview?.dismiss()
                            iconView.post { renderIcons() }
                        }
                    }
                    false
                }

                iconGrid.addView(iconView)
            }
        }
        renderIcons()

        // Button listeners are null here; the real handlers are attached once the dialog is shown.
        val builder = MaterialAlertDialogBuilder(activity, R.style.AppDialogTheme)
            .setTitle(if (category == null) R.string.categories_add else R.string.categories_edit)
            .setView(dialogView)
            .setPositiveButton(R.string.profile_save, null)
            .setNegativeButton(R.string.cancel, null)
        // Delete is offered only for an existing category, and only when the user's subscription
        // allows category CRUD.
        if (category != null && userDto.subscription.canCrudCategories) {
            builder.setNeutralButton(R.string.notifications_delete, null)
        }

        val dialog = builder.create()
        // Buttons exist only after the dialog is shown; the neutral one may be absent, hence the
        // safe calls.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(
                ContextCompat.getColor(activity, R.color.soft_red)
            )
            // Replacing the positive button's listener keeps the dialog open on a validation error
            // and while the save runs.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val name = nameInput.text?.toString()?.trim().orEmpty()
                // The trimmed name must be 1 to 30 characters long. For example, "  Food  "
                // becomes "Food" and passes, while an input of only spaces becomes empty and
                // fails.
                nameLayout.error = when {
                    name.isEmpty() -> activity.getString(R.string.categories_name_hint)
                    name.length > 30 -> "Не более 30 символов"
                    else -> null
                }
                // The error text doubles as the validation flag for this check.
                if (nameLayout.error != null) return@setOnClickListener
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false

                val repository = AppRepository(activity.applicationContext)
                // The save runs in the activity's lifecycleScope, so it is cancelled if the
                // activity is destroyed.
                activity.lifecycleScope.launch {
                    val saved = if (category == null) {
                        repository.createCategory(
                            userDto.login,
                            name,
                            selectedIcon,
                            defaultIncome.isChecked,
                            defaultExpense.isChecked
                        )
                    } else {
                        repository.updateCategory(
                            category.uuid,
                            name,
                            selectedIcon,
                            defaultIncome.isChecked,
                            defaultExpense.isChecked
                        )
                    }
                    // On success the editor closes before onSaved runs. On failure it stays open
                    // and shows the error message, or a fallback text when the message is null.
                    saved.onSuccess {
                        dialog.dismiss()
                        onSaved()
                    }.onFailure { error ->
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
                        showSnackbar(activity, error.message ?: "Не удалось сохранить категорию")
                    }
                }
            }
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setOnClickListener {
                // The neutral button is created only when category is non-null, so this guard
                // mainly smart-casts category for the lambda below.
                if (category == null) return@setOnClickListener
                // A separate confirmation dialog sits on top of the editor; a successful delete
                // closes the editor and then calls onSaved.
                MaterialAlertDialogBuilder(activity, R.style.AppDialogTheme)
                    .setTitle(R.string.categories_delete_title)
                    .setMessage(activity.getString(R.string.categories_delete_message, category.name))
                    .setPositiveButton(R.string.notifications_delete) { _, _ ->
                        val repository = AppRepository(activity.applicationContext)
                        activity.lifecycleScope.launch {
                            repository.deleteCategory(category.uuid).onSuccess {
                                dialog.dismiss()
                                onSaved()
                            }.onFailure { error ->
                                showSnackbar(
                                    activity,
                                    error.message ?: "Не удалось удалить категорию"
                                )
                            }
                        }
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .also { confirmDialog ->
                        confirmDialog.show()
                        // Styling is applied after show, once the dialog's buttons exist.
                        confirmDialog.styleAppDialog()
                    }
            }
        }
        dialog.setOnCancelListener {
        }
        dialog.show()
        // Styled after show for the same reason as the confirmation dialog.
        dialog.styleAppDialog()
    }
}
