/*
 * Changes the account email through viewModel. On success it updates the local userDto, closes the
 * dialog and shows a toast. On failure it shows the error in a snackbar and leaves the dialog
 * open.
 */
package ru.pritabex.apprageledger

import androidx.appcompat.app.AlertDialog
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.showToast

internal suspend fun CalendarActivity.changeEmailAndNotify(activity: CalendarActivity, email: String?, dialog: AlertDialog) {
    viewModel.changeEmail(userDto.login, email).also {
        if (it.isSuccess) {
            userDto.email = email
            dialog.dismiss()
            showToast(activity, getString(R.string.security_email_changed))
        }
        it.exceptionOrNull()?.let {
            showSnackbar(
                activity, getString(
                    R.string.security_operation_failed,
                    it.message ?: "неизвестная ошибка"
                )
            )
        }
    }
}
