/*
 * Deletes a whole transfer series by id, confirming with a short toast and returning to the
 * calendar, or showing the error.
 */
package ru.pritabex.apprageledger

import android.widget.Toast

internal suspend fun TransferActivity.deleteTransferSeries(id: String) {
    repository.deleteTransferSeries(id)
        .onSuccess {
            Toast.makeText(this, R.string.transfer_deleted, Toast.LENGTH_SHORT).show()
            // The calendar opens only after a successful delete.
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
