/*
 * Replaces the soft keyboard of an EditText with an on-screen calculator and evaluates arithmetic
 * typed into the field to a whole number. attach wires the field's listeners so that a tap, long
 * press or click calls show, and losing focus calls evaluateIfExpression. show builds a
 * full-screen transparent Dialog whose bottom panel holds the keys. A hidden TextView holds the
 * expression, and every key press rewrites it and copies it back into the field. At most one
 * dialog is tracked at a time, in the object's shared fields, and dismissActive clears them.
 */
package ru.pritabex.apprageledger.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import kotlin.math.abs
import kotlin.math.roundToInt

import ru.pritabex.apprageledger.R

/**
 * One instance serves the whole process, so the fields below are shared by every attached field in
 * every activity.
 */
object AmountCalculator {
    /**
     * Holds the four ASCII operator characters. It decides whether a field holds an expression and
     * whether a new operator replaces the one before the cursor.
     */
    private const val OPERATORS = "+-*/"

    /**
     * These fields stay non-null only while a dialog is open. show sets them after building the
     * dialog, and dismissActive or the dismiss listener clears them.
     */
    private var activeDialog: Dialog? = null
    private var activeActivity: Activity? = null
    private var activeTarget: EditText? = null
    /**
     * Set true while show is building a dialog, so that calls made during the build return early.
     */
    private var opening: Boolean = false

    /**
     * Does nothing when the field's context chain has no Activity. The listeners capture the
     * activity found here.
     */
    fun attach(editText: EditText) {
        val activity = activityOf(editText.context) ?: return
        // Keeps the system keyboard from opening on focus while the cursor stays visible for
        // editing through the calculator.
        editText.showSoftInputOnFocus = false
        editText.isCursorVisible = true
        editText.setOnLongClickListener {
            show(activity, editText)
            true
        }
        // Returning true only for ACTION_UP keeps the release away from the EditText's own touch
        // handling. The other events still reach it.
        editText.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                show(activity, editText)
                true
            } else {
                false
            }
        }
        editText.setOnClickListener {
            show(activity, editText)
        }
        // When the field loses focus, any text containing an operator is evaluated in place. Plain
        // numbers are left as typed.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) evaluateIfExpression(editText)
        }
        // A focus move to any other view in the same window closes the calculator.
        editText.viewTreeObserver.addOnGlobalFocusChangeListener { _, newFocus ->
            if (newFocus != null && newFocus !== editText) {
                dismissActive()
            }
        }
    }

    fun dismiss() {
        dismissActive()
    }

    /**
     * The fields are cleared before dismissing, so the dismiss listener's identity check finds
     * nothing left to reset. Errors from dismissing are swallowed by runCatching.
     */
    private fun dismissActive() {
        val dialog = activeDialog ?: return
        activeDialog = null
        activeActivity = null
        activeTarget = null
        runCatching {
            if (dialog.isShowing) dialog.dismiss()
        }
    }

    fun open(editText: EditText) {
        val activity = activityOf(editText.context) ?: return
        show(activity, editText)
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. It returns null if the chain ends
     * at a context that is not an Activity.
     */
    private fun activityOf(context: Context): Activity? {
        var current = context
        while (current is ContextWrapper) {
            if (current is Activity) return current
            current = current.baseContext
        }
        return current as? Activity
    }

    /**
     * Returns null and leaves the text untouched when there is no operator or the expression
     * fails. Otherwise it writes the integer result and puts the cursor at the end. A leading
     * minus counts as an operator, so "-5" is rewritten to the same value.
     */
    fun evaluateIfExpression(editText: EditText): Int? {
        val raw = editText.text?.toString().orEmpty()
        if (raw.none { it in OPERATORS }) return null

        val result = evaluate(raw) ?: return null
        editText.setText(result.toString())
        editText.setSelection(editText.text.length)
        return result
    }

    /**
     * Maps the display symbols ×, ÷ and − to ASCII and drops spaces before parsing. Any parse or
     * arithmetic exception, such as division by zero or a malformed number, becomes null.
     */
    fun evaluate(expression: String): Int? {
        val normalized = expression
            .replace(" ", "")
            .replace("×", "*")
            .replace("÷", "/")
            .replace("−", "-")

        if (normalized.isBlank()) return null

        return try {
            val value = Parser(normalized).parse()
            // Non-finite results are rejected. A fractional result inside the Int range is
            // rounded: "7/2" gives 3.5 and then 4, and "-7/2" gives -3. A result beyond the Int
            // range is clamped by roundToInt, fails both tests and yields null.
            if (value.isNaN() || value.isInfinite()) null else value.roundToInt().takeIf {
                it.toDouble() == value || abs(value) <= Int.MAX_VALUE
            }
        } catch (_: Exception) {
            null
        }
    }

    private fun show(activity: Activity, target: EditText) {
        // The guards below mean that an open dialog in the same activity is kept as it is, even
        // when a different field asks. A dialog from another activity is closed first.
        if (opening) {
            return
        }
        val existing = activeDialog
        if (existing != null && existing.isShowing && activeActivity == activity) {
            return
        }
        if (activeActivity != activity) {
            dismissActive()
        }
        opening = true
        activeDialog = null
        // Hides whatever keyboard the currently focused view has open, then focuses the target
        // with the cursor at its end.
        val inputManager = activity.getSystemService(InputMethodManager::class.java)
        activity.currentFocus?.let { focused ->
            inputManager?.hideSoftInputFromWindow(focused.windowToken, 0)
        }
        target.requestFocus()
        target.setSelection(target.text.length)
        target.isCursorVisible = true

        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        // While the dialog is open, Back closes it. The callback is removed in the dismiss
        // listener.
        val backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                dismissActive()
            }
        }
        (activity as? ComponentActivity)
            ?.onBackPressedDispatcher
            ?.addCallback(backCallback)

        // Closes the calculator when its activity is destroyed. The observer is removed in the
        // dismiss listener.
        val lifecycleObserver = object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                if (activeActivity === activity) dismissActive()
            }
        }
        (activity as? ComponentActivity)?.lifecycle?.addObserver(lifecycleObserver)

        // The overlay fills the window. A release inside the target's bounds moves the caret
        // there. A release anywhere else closes the calculator. Every touch is consumed.
        val overlay = FrameLayout(activity).apply {
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_UP) {
                    val moved = moveCursorTo(target, event.rawX, event.rawY)
                    if (!moved) {
                        dismissActive()
                    }
                }
                true
            }
        }

        val calculator = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // Being clickable lets the panel absorb its own touches, so taps between keys do not
            // fall through to the overlay's dismiss handler.
            isClickable = true
            setPadding(dp(activity, 16), dp(activity, 12), dp(activity, 16), dp(activity, 12))
            background = GradientDrawable().apply {
                setColor(Color.parseColor("#241536"))
                cornerRadius = dp(activity, 20).toFloat()
            }
        }

        val calculatorParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        ).apply {
            leftMargin = dp(activity, 8)
            rightMargin = dp(activity, 8)
            bottomMargin = dp(activity, 8)
        }
        overlay.addView(calculator, calculatorParams)

        // Never added to a layout. Its text is the working expression that each key edits and
        // syncTarget copies into the field.
        val display = TextView(activity).apply {
            text = target.text?.toString().orEmpty()
            visibility = View.GONE
        }
        // Becomes true after "=", so the next digit starts a fresh number in place of the result.
        // An operator continues from the result instead.
        var replaceOnNumber = false
        var cursorPosition = target.text.length

        // Copies the expression into the field and clamps the caret to the new length. For
        // example, after "C" the stored position collapses to 0.
        fun syncTarget(position: Int = cursorPosition) {
            target.setText(display.text)
            cursorPosition = position.coerceIn(0, target.text.length)
            target.setSelection(cursorPosition)
            target.isCursorVisible = true
            target.requestFocus()
        }

        // The insert point comes from the field's live selection, clamped to the expression
        // length, so taps that moved the caret are honoured. A selection is replaced by the value.
        fun append(value: String) {
            val expr = display.text.toString()
            if (replaceOnNumber && value.firstOrNull()?.isDigit() == true) {
                display.text = value
                cursorPosition = value.length
                replaceOnNumber = false
                syncTarget(cursorPosition)
                return
            }

            val start = target.selectionStart.coerceIn(0, expr.length)
            val end = target.selectionEnd.coerceIn(0, expr.length)
            val selectionStart = minOf(start, end)
            val selectionEnd = maxOf(start, end)
            val beforeCursor = expr.getOrNull(selectionStart - 1)
            // An operator typed right after another operator, with no selection, swaps the earlier
            // one. With "5+" and the caret at 2, pressing "*" gives "5*" and the caret stays at 2.
            // Otherwise, with "12" and the caret at 1, pressing "3" gives "132" and the caret
            // moves to 2.
            display.text = when {
                !replaceOnNumber &&
                    value.length == 1 &&
                    value[0] in OPERATORS &&
                    selectionStart == selectionEnd &&
                    beforeCursor != null &&
                    beforeCursor in OPERATORS -> {
                    expr.replaceRange(selectionStart - 1, selectionStart, value)
                }
                else -> expr.replaceRange(selectionStart, selectionEnd, value)
            }
            cursorPosition = when {
                !replaceOnNumber &&
                    value.length == 1 &&
                    value[0] in OPERATORS &&
                    selectionStart == selectionEnd &&
                    beforeCursor != null &&
                    beforeCursor in OPERATORS -> selectionStart
                else -> selectionStart + value.length
            }
            replaceOnNumber = false
            syncTarget(cursorPosition)
        }

        fun onKey(raw: String) {
            when (raw) {
                "=" -> {
                    // On failure the run block shows a toast and returns from onKey, leaving the
                    // expression unchanged.
                    val value = evaluate(display.text.toString()) ?: run {
                        Toast.makeText(activity, R.string.calculator_error, Toast.LENGTH_SHORT).show()
                        return
                    }
                    display.text = value.toString()
                    replaceOnNumber = true
                    syncTarget(display.text.length)
                }
                "ОК" -> {
                    // Writes the result straight into the field and closes the calculator. The
                    // hidden expression is not updated first.
                    val value = evaluate(display.text.toString()) ?: run {
                        Toast.makeText(activity, R.string.calculator_error, Toast.LENGTH_SHORT).show()
                        return
                    }
                    target.setText(value.toString())
                    target.setSelection(target.text.length)
                    dismissActive()
                }
                "Далее" -> {
                    val value = evaluate(display.text.toString()) ?: run {
                        Toast.makeText(activity, R.string.calculator_error, Toast.LENGTH_SHORT).show()
                        return
                    }
                    target.setText(value.toString())
                    target.setSelection(target.text.length)
                    // The next field is looked up before dismissing. After 100 ms it gets focus,
                    // and if it is an EditText the soft keyboard is requested after another 100
                    // ms.
                    val nextTarget = target.focusSearch(View.FOCUS_DOWN)
                    dismissActive()
                    if (nextTarget != null && nextTarget !== target) {
                        nextTarget.postDelayed({
                            nextTarget.requestFocus()
                            if (nextTarget is EditText) {
                                nextTarget.postDelayed({
                                    val im = nextTarget.context
                                        .getSystemService(InputMethodManager::class.java)
                                    im?.showSoftInput(nextTarget, InputMethodManager.SHOW_IMPLICIT)
                                }, 100)
                            }
                        }, 100)
                    }
                }
                "C" -> {
                    display.text = ""
                    replaceOnNumber = false
                    syncTarget()
                }
                "⌫" -> {
                    // A selection is deleted whole. Otherwise the character before the caret goes,
                    // so "123" with the caret at 3 becomes "12" with the caret at 2. At position 0
                    // nothing changes.
                    val expr = display.text.toString()
                    val start = target.selectionStart.coerceIn(0, expr.length)
                    val end = target.selectionEnd.coerceIn(0, expr.length)
                    val selectionStart = minOf(start, end)
                    val selectionEnd = maxOf(start, end)
                    display.text = when {
                        selectionStart != selectionEnd -> expr.removeRange(selectionStart, selectionEnd)
                        selectionStart > 0 -> expr.removeRange(selectionStart - 1, selectionStart)
                        else -> expr
                    }
                    cursorPosition = if (selectionStart == selectionEnd) {
                        (selectionStart - 1).coerceAtLeast(0)
                    } else {
                        selectionStart
                    }
                    syncTarget(cursorPosition)
                }
                else -> append(
                    when (raw) {
                        "×" -> "*"
                        "÷" -> "/"
                        "−" -> "-"
                        else -> raw
                    }
                )
            }
        }

        // The last row has three keys. Giving "Далее" weight 2 makes that row span the same width
        // as the four-key rows.
        val keys = listOf(
            listOf("/", "*", "+", "-"),
            listOf("1", "2", "3", "⌫"),
            listOf("4", "5", "6", "="),
            listOf("7", "8", "9", "ОК"),
            listOf("C", "0", "Далее")
        )

        keys.forEach { row ->
            val rowView = LinearLayout(activity).apply {
                orientation = LinearLayout.HORIZONTAL
            }
            row.forEach { key ->
                rowView.addView(
                    Button(activity).apply {
                        text = key
                        textSize = 20f
                        isAllCaps = false
                        setTextColor(Color.WHITE)
                        backgroundTintList = ColorStateList.valueOf(
                            Color.parseColor(
                                when (key) {
                                    "+", "-", "*", "/" -> "#4B2E7A"
                                    "=", "ОК", "Далее" -> "#7B4DFF"
                                    "C", "⌫" -> "#5A3540"
                                    else -> "#3A255F"
                                }
                            )
                        )
                        setOnClickListener { onKey(key) }
                    },
                    LinearLayout.LayoutParams(
                        0,
                        dp(activity, 52),
                        if (row.size == 3 && key == "Далее") 2f else 1f
                    ).also {
                        it.marginEnd = dp(activity, 4)
                    }
                )
            }
            calculator.addView(
                rowView,
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).also {
                    it.bottomMargin = dp(activity, 4)
                }
            )
        }

        dialog.setContentView(overlay)
        // Only resets the shared fields if they still point at this dialog, so a newer dialog's
        // state is left alone.
        dialog.setOnDismissListener {
            backCallback.remove()
            (activity as? ComponentActivity)?.lifecycle?.removeObserver(lifecycleObserver)
            if (activeDialog === dialog) {
                activeDialog = null
                activeActivity = null
                activeTarget = null
            }
        }
        activeDialog = dialog
        activeActivity = activity
        activeTarget = target
        // opening is cleared only after the new dialog is recorded as active. A call arriving
        // after this point hits the already-showing check instead of building a second dialog.
        opening = false
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.window?.setDimAmount(0f)
        // The dialog window does not take focus, so the activity's EditText keeps focus and shows
        // its caret while keys are pressed.
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog.show()
        // Stretches the window to the full screen so the overlay receives taps anywhere.
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Compares raw screen coordinates with the field's on-screen rectangle, edges included. A
     * field at (100, 400) that is 300 by 60, tapped at (250, 430), gets local point (150, 30), and
     * that is turned into a text offset.
     */
    private fun moveCursorTo(target: EditText, screenX: Float, screenY: Float): Boolean {
        val loc = IntArray(2)
        target.getLocationOnScreen(loc)
        val inputLeft = loc[0]
        val inputTop = loc[1]

        if (screenX < inputLeft || screenX > inputLeft + target.width) return false
        if (screenY < inputTop || screenY > inputTop + target.height) return false

        val localX = screenX - inputLeft
        val localY = screenY - inputTop
        target.requestFocus()
        target.setSelection(target.getOffsetForPosition(localX, localY).coerceIn(0, target.text.length))
        target.isCursorVisible = true
        return true
    }

    /**
     * Truncates toward zero. At density 2.75, 16 dp gives 44 px.
     */
    private fun dp(activity: Activity, value: Int): Int {
        return (value * activity.resources.displayMetrics.density).toInt()
    }

    // Простой рекурсивный парсер арифметики: + - * /, скобки, десятичные числа.
    private class Parser(private val source: String) {
        /**
         * Position of the next unread character. Each parse level advances it past what it
         * consumes.
         */
        private var index = 0

        fun parse(): Double {
            val value = expression()
            // Parsing stops at the first character no rule accepts, so "2)" fails here rather than
            // silently returning 2.
            if (index != source.length) throw IllegalArgumentException("Лишние символы")
            return value
        }

        /**
         * Handles + and - left to right after term has bound * and /. "8-2-1" gives 5, and "2+3*4"
         * gives 14.
         */
        private fun expression(): Double {
            var value = term()
            while (index < source.length && (source[index] == '+' || source[index] == '-')) {
                val op = source[index++]
                val right = term()
                value = if (op == '+') value + right else value - right
            }
            return value
        }

        private fun term(): Double {
            var value = factor()
            while (index < source.length && (source[index] == '*' || source[index] == '/')) {
                val op = source[index++]
                val right = factor()
                value = if (op == '*') value * right else {
                    // A zero divisor throws instead of producing Infinity. evaluate turns the
                    // exception into null.
                    if (right == 0.0) throw ArithmeticException("Деление на ноль")
                    value / right
                }
            }
            return value
        }

        private fun factor(): Double {
            // Unary signs recurse, so "--3" is 3 and "-2*3" is -6 because the sign binds to its
            // own factor first.
            if (index < source.length && source[index] == '+') {
                index++
                return factor()
            }
            if (index < source.length && source[index] == '-') {
                index++
                return -factor()
            }

            val start = index
            if (index < source.length && source[index] == '(') {
                index++
                val value = expression()
                if (index >= source.length || source[index] != ')') {
                    throw IllegalArgumentException("Нет )")
                }
                index++
                return value
            }

            while (index < source.length && (source[index].isDigit() || source[index] == '.')) {
                index++
            }
            // An empty run here means no operand where one was required, as in "3*" or "()".
            if (start == index) throw IllegalArgumentException("Нет числа")
            return source.substring(start, index).toDouble()
        }
    }
}
