/*
 * Decides what happens once a user is registered or signed in, and ends by opening
 * CalendarActivity. authenticated and authenticatedWithSession show a progress bar and hand off to
 * runAuthentication or runSessionAuthentication, passing this service along. completeLogin and
 * startAfterRegistration may first show a quick-login chooser or an access-code dialog, and every
 * branch finishes in startCalendar. syncForLogin pulls cloud data for full accounts through
 * syncService. The repository and syncService are shared by all these steps.
 */
package ru.pritabex.apprageledger.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Window
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.CalendarActivity
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.fragments.CodeDialogFragment
import ru.pritabex.apprageledger.manager.ReminderScheduler
import ru.pritabex.apprageledger.manager.SessionManager
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.security.CredentialStore
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.security.QuickLoginMode
import ru.pritabex.apprageledger.utils.AuthMethodOption
import ru.pritabex.apprageledger.utils.canUseBiometric
import ru.pritabex.apprageledger.utils.hideProgressBar
import ru.pritabex.apprageledger.utils.showAuthMethodDialog
import ru.pritabex.apprageledger.utils.showProgressBar
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.showToast

class UserService(context: Context) {

    /**
     * The application context is kept instead of the passed one, so the long-lived repository and
     * sync service do not hold on to an Activity.
     */
    private val appContext: Context = context.applicationContext
    internal val repository = AppRepository(appContext)
    internal val syncService = SyncService(appContext)
    private val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Every login and registration path ends here. It sets the extras so that syncDone=true adds
     * showSyncStatus, and otherwise a non-simpleReg user gets syncOnStart. A simpleReg user with
     * syncDone=false gets neither flag.
     */
    fun startCalendar(
        context: Context,
        userDto: UserDto,
        lifecycleScope: LifecycleCoroutineScope,
        syncDone: Boolean = false,
        syncOnStart: Boolean = false
    ) {
        // The session, remembered login and reminders are all recorded before the new screen
        // starts, so CalendarActivity starts with them already in place.
        SessionManager.onAuthenticated(context)
        AuthPreferences.rememberLogin(context, userDto.login)
        ReminderScheduler.onLogin(context, userDto.login)
        val intent = Intent(context, CalendarActivity::class.java).apply {
            // The key is the class's simple name, "UserDto", so the receiving side must read the
            // extra with that same key.
            putExtra(UserDto::class.simpleName, userDto)
            if (syncDone) {
                putExtra("showSyncStatus", true)
            } else if (!userDto.simpleReg) {
                putExtra("syncOnStart", true)
            }
        }
        // The current screen is finished only when the context is an Activity, so Back does not
        // return to the login screen.
        context.startActivity(intent)
        (context as? Activity)?.finish()
    }

    /**
     * Asks the user to create an access code and moves on to the calendar whether the user
     * completes or cancels the dialog.
     */
    private fun showCodeDialog(
        activity: FragmentActivity,
        userDto: UserDto,
        lifecycleScope: LifecycleCoroutineScope,
        syncDone: Boolean
    ) {
        CodeDialogFragment().apply {
            setListener(CodeDialogCompleteListener(lifecycleScope, activity, this@UserService, userDto, syncDone))
            setCancelListener(CodeDialogCancelListener(activity, this@UserService, userDto, lifecycleScope, syncDone))
            // Sets the prompt text shown in the code dialog.
            onDatePass("Придумайте код доступа")
        }.show(activity.supportFragmentManager, "enteringPin")
    }

    /**
     * Server identity registration runs in the background on IO and is not awaited. runCatching
     * drops its failures, and nothing happens if the user is not in the local database.
     */
    fun startAfterRegistration(context: Context, userDto: UserDto, lifecycleScope: LifecycleCoroutineScope) {
        backgroundScope.launch {
            repository.getUserByLogin(userDto.login)?.let { user ->
                runCatching { repository.registerIdentityOnServer(user) }
            }
        }
        // The quick-login chooser appears only when stored credentials exist, the context can host
        // dialogs, and no mode has been chosen yet.
        if (CredentialStore.get(context) != null && context is FragmentActivity && !AuthPreferences.isConfigured(context)) {
            showQuickLoginSetup(context, userDto, lifecycleScope)
        } else {
            startCalendar(context, userDto, lifecycleScope)
        }
    }

    private fun showQuickLoginSetup(
        activity: FragmentActivity,
        userDto: UserDto,
        lifecycleScope: LifecycleCoroutineScope,
        syncDone: Boolean = false
    ) {
        val context = activity

        // The base order is QUICK, PIN, PASSWORD.
        val options = mutableListOf(
            AuthMethodOption(
                QuickLoginMode.QUICK,
                activity.getString(R.string.quick_login_quick),
                activity.getString(R.string.quick_login_quick_desc),
                R.drawable.icon_sync
            ),
            AuthMethodOption(
                QuickLoginMode.PIN,
                activity.getString(R.string.quick_login_pin),
                activity.getString(R.string.quick_login_pin_desc),
                R.drawable.icon_pass
            ),
            AuthMethodOption(
                QuickLoginMode.PASSWORD,
                activity.getString(R.string.quick_login_password),
                activity.getString(R.string.quick_login_password_desc),
                R.drawable.icon_login
            )
        )

        // Biometric is inserted at index 1, giving QUICK, BIOMETRIC, PIN, PASSWORD.
        if (canUseBiometric(context)) {
            options.add(
                1,
                AuthMethodOption(
                    QuickLoginMode.BIOMETRIC,
                    activity.getString(R.string.quick_login_biometric),
                    activity.getString(R.string.quick_login_biometric_desc),
                    R.drawable.icon_fingerprint_grey
                )
            )
        }

        // The saved mode is passed as selectedMode.
        showAuthMethodDialog(
            activity = activity,
            title = activity.getString(R.string.quick_login_setup_title),
            message = activity.getString(R.string.quick_login_setup_message),
            options = options,
            selectedMode = AuthPreferences.get(context),
            onSave = { mode ->
                when (mode) {
                    // PIN is not saved here, because showCodeDialog saves the mode only once a
                    // code exists or is confirmed.
                    QuickLoginMode.PIN -> showCodeDialog(activity, userDto, lifecycleScope, syncDone)
                    else -> {
                        // Any non-PIN choice wipes PIN data first, so an old PIN does not stay
                        // stored after switching away.
                        PinManager.clear(context)
                        AuthPreferences.set(context, mode)
                        startCalendar(context, userDto, lifecycleScope, syncDone)
                    }
                }
            }
        )
    }

    fun authenticated(
        login: String,
        password: String,
        context: Context,
        progressBar: ProgressBar,
        window: Window,
        isLoginByCreds: Boolean,
        lifecycleScope: LifecycleCoroutineScope
    ) {
        // The progress bar is shown before the coroutine starts, so the UI is blocked straight
        // away and not only once the coroutine runs.
        showProgressBar(progressBar, window)
        lifecycleScope.launch {
            runAuthentication(
                context,
                login,
                progressBar,
                window,
                isLoginByCreds,
                lifecycleScope,
                password
            )
        }
    }

    fun authenticatedWithSession(
        context: Context,
        progressBar: ProgressBar,
        window: Window,
        lifecycleScope: LifecycleCoroutineScope
    ) {
        // Same as authenticated, but relies on the existing session and passes no login or
        // password.
        showProgressBar(progressBar, window)
        lifecycleScope.launch {
            runSessionAuthentication(
                context,
                progressBar,
                window,
                lifecycleScope
            )
        }
    }

    /**
     * Returns the user to continue with and whether a sync completed. simpleReg accounts skip the
     * cloud, and a failed result or any exception falls back to the input user with false.
     */
    private suspend fun syncForLogin(userDto: UserDto): Pair<UserDto, Boolean> {
        if (userDto.simpleReg) {
            return Pair(userDto, false)           // ничего не берём из облака
        }

        return try {
            val syncResult = withContext(Dispatchers.IO) {
                syncService.synchronizeData(userDto)
            }

            if (!syncResult.isSuccess) {
                // синк не удался - работаем с исходным userDto
                return Pair(userDto, false)
            }

            // после синхронизации берём UserDto из БД, если он там есть
            val freshUser = withContext(Dispatchers.IO) {
                repository.getUserByLogin(userDto.login)
            }
            // After a successful sync, the database copy is preferred. If the login is not in the
            // database, the input user is kept, but the flag is still true.
            val updatedUserDto = freshUser?.toDto() ?: userDto

            Pair(updatedUserDto, true)
        } catch (e: Exception) {
            Pair(userDto, false)
        }
    }

    /**
     * Only credential logins with a session on a FragmentActivity can be sent aside. A first-time
     * user gets the chooser, and a user in PIN mode with no PIN stored gets the code dialog. Every
     * other case goes straight to the calendar.
     */
    internal suspend fun completeLogin(
        userDto: UserDto,
        context: Context,
        progressBar: ProgressBar,
        window: Window,
        isLoginByCreds: Boolean,
        hasSession: Boolean,
        syncDone: Boolean,
        lifecycleScope: LifecycleCoroutineScope
    ) {
        // ВАЖНО: убираем кружок СРАЗУ, как только дошли сюда
        hideProgressBar(progressBar, window)

        // For example, with hasSession=false or a non-FragmentActivity context, the login falls
        // through to startCalendar no matter what is saved in the preferences.
        if (hasSession && isLoginByCreds && context is FragmentActivity) {
            when {
                !AuthPreferences.isConfigured(context) -> {
                    showQuickLoginSetup(context, userDto, lifecycleScope, syncDone)
                    return
                }
                AuthPreferences.get(context) == QuickLoginMode.PIN && !PinManager.isSet(context) -> {
                    showCodeDialog(context, userDto, lifecycleScope, syncDone)
                    return
                }
            }
        }
        startCalendar(context, userDto, lifecycleScope, syncDone = syncDone)
    }

    // Простая регистрация
    fun simpleRegistration(context: Context, lifecycleScope: LifecycleCoroutineScope) {
        // The launched coroutine hands this service and the scope to runSimpleRegistration.
        lifecycleScope.launch {
            SimpleRegistrationAction(context, this@UserService, lifecycleScope).execute()
        }
    }

    /**
     * A snackbar needs an Activity's view, so any other context gets a toast instead.
     */
    internal fun showLoginError(context: Context, message: String) {
        if (context is Activity) showSnackbar(context, message) else showToast(context, message)
    }
}
