/*
 * Logs the user out of CalendarActivity under a progress spinner. A registered, non-simple account
 * on a non-free subscription first syncs its data, and logout stops there if the sync fails.
 * Otherwise deleteAccount runs with false, and logout finishes on success or the error shows in a
 * snackbar.
 */
package ru.pritabex.apprageledger

import android.widget.ProgressBar
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.utils.hideProgressBar
import ru.pritabex.apprageledger.utils.showProgressBar
import ru.pritabex.apprageledger.utils.showSnackbar

internal suspend fun CalendarActivity.performLogout(
    progressBar: ProgressBar,
    activity: CalendarActivity
) {
    showProgressBar(progressBar, activity.window)
    try {
        // The sync runs only when all three conditions hold, so free accounts skip straight to
        // deletion.
        if (userDto.regComplete && !userDto.simpleReg && userDto.subscription != SubscriptionType.FREE) {
            val sync = viewModel.syncData(userDto)
            if (sync.isFailure) {
                showLogoutSyncFailed()
                return
            }
        }
        val result = viewModel.deleteAccount(userDto.login, false)
        if (result.isSuccess) finishLogout()
        result.exceptionOrNull()?.let {
            showSnackbar(
                activity, getString(
                    R.string.security_operation_failed,
                    it.message ?: "неизвестная ошибка"
                )
            )
        }
    } finally {
        // This also runs on the early return after a failed sync, so the spinner is hidden on
        // every path.
        hideProgressBar(progressBar, activity.window)
    }
}
