/*
 * Changes the PIN through the view model. On success it closes the dialog and shows a toast; on
 * failure it shows a snackbar with the error message, or a fallback when the message is null.
 */
package ru.pritabex.apprageledger

import androidx.appcompat.app.AlertDialog
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.showToast
import ru.pritabex.apprageledger.viewmodel.changePin

/**
 * Применяет смену PIN-кода через ViewModel.
 */
internal suspend fun CalendarActivity.applyPinChange(
  current: String,
  newPin: String,
  dialog: AlertDialog
) {
  // Unlike the password change, no login is passed; only the current and new PIN are sent.
  viewModel.changePin(newPin = newPin, currentPin = current)
    .onSuccess {
      dialog.dismiss()
      showToast(this, getString(R.string.security_pin_changed))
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
