/*
 * Handles the end of PIN entry: the code is saved off the main thread, then the dialog closes, the
 * quick-login mode becomes PIN only if saving succeeded, and the calendar opens either way.
 */
package ru.pritabex.apprageledger.service

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.fragments.CodeDialogFragment
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.security.QuickLoginMode
import ru.pritabex.apprageledger.utils.showToast

// Коллбек пин диалога.
// Сохраняет код доступа, переключает режим входа на PIN и переходит к календарю.
class CodeDialogCompleteListener(
    private val lifecycleScope: LifecycleCoroutineScope,
    private val activity: FragmentActivity,
    private val service: UserService,
    private val userDto: UserDto,
    private val syncDone: Boolean
) : CodeDialogFragment.OnCompleteListener {

    override fun onComplete(code: String, dialog: AlertDialog) {
        lifecycleScope.launch {
            // The save runs on Dispatchers.Default, and the coroutine resumes on the lifecycle
            // scope's dispatcher, so the dialog and any UI are touched only after the save
            // finishes.
            val saved = withContext(Dispatchers.Default) {
                saveAccessCode(activity, code)
            }
            dialog.dismiss()
            if (saved) {
                AuthPreferences.set(activity, QuickLoginMode.PIN)
            } else {
                showToast(activity, "Не удалось сохранить код доступа")
            }
            // Reached on both branches, so a failed save still opens the calendar, just without
            // PIN login.
            service.startCalendar(activity, userDto, lifecycleScope, syncDone)
        }
    }
}
