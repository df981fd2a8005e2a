/*
 * Changes the main password for the signed-in user through the view model. On success it closes
 * the dialog and shows a toast; on failure it shows a snackbar with the error text, or a fixed
 * fallback when the message is null.
 */
package ru.pritabex.apprageledger

import androidx.appcompat.app.AlertDialog
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.showToast

/**
 * Применяет смену основного пароля через ViewModel.
 */
internal suspend fun CalendarActivity.applyPasswordChange(
  current: String,
  newPassword: String,
  dialog: AlertDialog
) {
  // The login comes from userDto, so the change applies to that account. The call suspends, so it
  // must run inside a coroutine.
  viewModel.changePassword(userDto.login, current, newPassword)
    .onSuccess {
      dialog.dismiss()
      showToast(this, getString(R.string.security_password_changed))
    }
    .onFailure { error ->
      showSnackbar(
        this,
        getString(
          R.string.security_operation_failed,
          error.message ?: "неизвестная ошибка"
        )
      )
    }
}
