/*
 * Handles cancelling the code dialog by dropping any saved PIN and switching quick login back to
 * password mode. It then closes the dialog and proceeds to the calendar with the user, scope and
 * sync flag the listener was built with.
 */
package ru.pritabex.apprageledger.service

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import ru.pritabex.apprageledger.fragments.CodeDialogFragment
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.security.QuickLoginMode

class CodeDialogCancelListener(
    private val activity: FragmentActivity,
    private val service: UserService,
    private val userDto: UserDto,
    private val scope: LifecycleCoroutineScope,
    private val syncDone: Boolean
) : CodeDialogFragment.OnCancelListener {

    override fun onCancel(dialog: AlertDialog) {
        PinManager.clear(activity.applicationContext)
        AuthPreferences.set(activity, QuickLoginMode.PASSWORD)
        dialog.cancel()
        service.startCalendar(
            activity,
            userDto,
            scope,
            syncDone
        )
    }
}
