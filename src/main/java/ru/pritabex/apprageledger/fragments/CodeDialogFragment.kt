/*
 * Asks for a five-character code in a dialog whose title comes from outside through onDatePass,
 * then passes the entered code and the dialog to a completion listener. Callers set the title and
 * listeners before the dialog is shown, because titleText is read in the show listener and fails
 * if it was never assigned. When shown, the field takes focus and the soft keyboard is raised
 * after a short delay. OK checks only the length and never dismisses by itself, leaving that to
 * the listener, while Cancel notifies its listener and cancels.
 */
package ru.pritabex.apprageledger.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.fragments.util.OnStringPassListener
import ru.pritabex.apprageledger.utils.styleAppDialog

class CodeDialogFragment : DialogFragment(), OnStringPassListener {
    /**
     * Both listeners are optional. When they are unset, a valid OK press does nothing and Cancel
     * only closes the dialog.
     */
    private var listener: OnCompleteListener?=null
    private var cancelListener:OnCancelListener?=null

    private lateinit var titleText: String

    override fun onDatePass(data: String) {
        titleText = data
    }

    fun setListener(listener: OnCompleteListener){
        this.listener = listener
    }

    fun setCancelListener(cancelListener: OnCancelListener){
        this.cancelListener = cancelListener
    }

    override fun onStart() {
        super.onStart()
        dialog?.let { styleAppDialog(it) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            val builder = AlertDialog.Builder(it, R.style.AppDialogTheme)
            val inflater = requireActivity().layoutInflater
            val view = inflater.inflate(R.layout.fragment_code, null)
            builder.setView(view)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel) { dialog, _ ->
                    cancelListener?.onCancel(dialog as AlertDialog)
                    dialog.cancel()
                }
            val dialog = builder.create()

            dialog.setOnShowListener {
                val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                val editText = view.findViewById<EditText>(R.id.code_input)
                val titleView = view.findViewById<TextView>(R.id.code_title_text)

                titleView.text = titleText
                editText.requestFocus() // Ставим фокус сразу

                // Даем время диалогу отрисоваться (задержка 100мс)
                view.postDelayed({
                    val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(editText, 0) // <-- Заставляем подниматься
                }, 100)

                // This overrides the button's default handler, so the dialog stays open when the
                // length is wrong.
                positiveButton.setOnClickListener {
                    // Only the length is checked, so any five characters pass, for example "12345"
                    // or "ab1 2".
                    if (editText.text != null && editText.text.length == 5) {
                        listener?.onComplete(editText.text.toString(), dialog)
                    } else {
                        Toast.makeText(context, "Введите 5 цифр", Toast.LENGTH_LONG).show()
                    }
                }
            }
            dialog
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    interface OnCompleteListener{
        fun onComplete(code: String, dialog: AlertDialog)
    }

    interface OnCancelListener{
        fun onCancel(dialog: AlertDialog)
    }
}
