/*
 * Edits an amount in a custom dialog pinned near the top of the screen, with AmountCalculator
 * attached to the input. The layout's own Cancel and Change buttons replace the standard dialog
 * buttons. On Change, the calculator first resolves any expression in the field, and a non-blank
 * result goes to the host Activity before the dialog is dismissed. onResume positions the window
 * and opens the calculator keypad after 250 ms, and onDestroy closes the keypad.
 */
package ru.pritabex.apprageledger.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.textfield.TextInputEditText
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.utils.AmountCalculator

class EditBalanceFragment : DialogFragment() {

    private lateinit var mListener: OnCompleteListener
    private lateinit var amountInput: TextInputEditText

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host Activity must implement OnCompleteListener, otherwise the cast throws
        // ClassCastException on attach.
        mListener = context as OnCompleteListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it, R.style.AccountDialogTheme)
            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.fragment_edit_balance, null)

            amountInput = view.findViewById<TextInputEditText>(R.id.enter_amount)
            AmountCalculator.attach(amountInput)
            amountInput.requestFocus()

            view.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
                dismiss()
            }

            view.findViewById<TextView>(R.id.btnChange).setOnClickListener {
                AmountCalculator.evaluateIfExpression(amountInput)
                val amount = "${amountInput.text}"
                // Blank text leaves the dialog open and calls nothing.
                if (amount.isNotBlank()) {
                    mListener.onComplete(amount)
                    dismiss()
                }
            }

            builder.setView(view)
            val dialog = builder.create()
            // Colour 0 is fully transparent, so the window draws no background behind the inflated
            // view.
            dialog.window?.setBackgroundDrawable(ColorDrawable(0))
            dialog

        } ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Прижимаем окно диалога к верху экрана.
        dialog?.window?.apply {
            setGravity(android.view.Gravity.TOP)
            val lp = attributes
            // For example, at density 2.0 the offset is 160 px.
            lp.y = (80 * resources.displayMetrics.density).toInt() // отступ ~80dp от верха
            attributes = lp
        }
        // Открываем встроенную клавиатуру-решетку. Задержка — чтобы окно успело показаться.
        if (this::amountInput.isInitialized) {
            amountInput.postDelayed({ AmountCalculator.open(amountInput) }, 250)
        }
    }

    override fun onDestroy() {
        // Закрываем решетку.
        AmountCalculator.dismiss()
        super.onDestroy()
    }

    interface OnCompleteListener{
        fun onComplete(amount: String)
    }
}
