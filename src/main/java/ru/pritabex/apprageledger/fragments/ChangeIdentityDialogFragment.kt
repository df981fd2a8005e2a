/*
 * Shows a login editing dialog prefilled with the current login, checks the trimmed input with
 * IdentityValidator and hands a valid login to the host Activity. newInstance stores the login in
 * the arguments, onCreate reads it back, and onAttach, which runs before onCreate, binds the host
 * as the listener. onCreateDialog wires the field so that an error shown earlier disappears on the
 * next edit. It also replaces the Save button's click handler after the dialog shows, so a
 * rejected login keeps the dialog open.
 */
package ru.pritabex.apprageledger.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.utils.IdentityValidator
import ru.pritabex.apprageledger.utils.styleAppDialog

/**
 * Диалог смены логина.
 * Формат/длину проверяет клиент (IdentityValidator).
 */
class ChangeIdentityDialogFragment : DialogFragment() {

    interface OnIdentityChangedListener {
        fun onIdentityChanged(login: String)
    }

    /**
     * Always the attached context: onAttach throws IllegalStateException when the host doesn't
     * implement the interface, so the dialog can't open without a receiver.
     */
    private lateinit var listener: OnIdentityChangedListener
    private var initialLogin: String = ""

    companion object {
        private const val ARG_LOGIN = "arg_login"
        fun newInstance(login: String) = ChangeIdentityDialogFragment().apply {
            arguments = Bundle().apply { putString(ARG_LOGIN, login) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument yields an empty string, so the field starts blank.
        initialLogin = arguments?.getString(ARG_LOGIN).orEmpty()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = (context as? OnIdentityChangedListener)
            ?: throw IllegalStateException("Activity должен реализовать OnIdentityChangedListener")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = layoutInflater.inflate(R.layout.dialog_change_identity, null)
        val loginLayout = view.findViewById<TextInputLayout>(R.id.identity_login_layout)
        val loginInput = view.findViewById<TextInputEditText>(R.id.identity_login)

        loginInput.setText(initialLogin)

        // Сброс ошибки при любом изменении текста
        loginInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                loginLayout.error = null
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        val dialog = MaterialAlertDialogBuilder(requireContext(), R.style.AppDialogTheme)
            .setTitle(R.string.profile_change_identity)
            .setView(view)
            .setPositiveButton(R.string.profile_save, null)   // обработчик ниже
            .setNegativeButton(R.string.cancel, null)
            .create()

        // getButton returns the positive button only once the dialog is shown, so its handler is
        // set here. The default handler would dismiss the dialog even on invalid input.
        dialog.setOnShowListener {
            styleAppDialog(dialog)
            val btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            btn.setOnClickListener {
                val newLogin = loginInput.text?.toString()?.trim().orEmpty()

                val err = IdentityValidator.validateLogin(newLogin)
                // A null result means the login is valid and also clears any error. Otherwise the
                // message stays under the field.
                loginLayout.error = err
                if (err != null) return@setOnClickListener

                // Отдаём новый логин Активности
                listener.onIdentityChanged(newLogin)
                dialog.dismiss()
            }
        }
        return dialog
    }
}
