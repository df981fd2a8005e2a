/*
 * Deletes a transfer series by id from the activity's date, confirming with a short toast and
 * returning to the calendar, or showing the error.
 */
package ru.pritabex.apprageledger

import android.widget.Toast

internal suspend fun TransferActivity.deleteTransferSeriesFromDate(id: String) {
    // The date comes from the activity itself, not from a parameter.
    repository.deleteTransferSeriesFromDate(id, date)
        .onSuccess {
            Toast.makeText(this, R.string.transfer_deleted, Toast.LENGTH_SHORT).show()
            openCalendar()
        }
        .onFailure { error ->
            Toast.makeText(
                this,
                error.message ?: getString(R.string.transfer_not_found),
                Toast.LENGTH_LONG
            ).show()
        }
}
