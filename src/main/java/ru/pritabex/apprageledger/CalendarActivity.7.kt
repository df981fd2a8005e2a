/*
 * Runs the calendar screen's server sync: syncNow first checks for a pending restore, active
 * scenario mode and a free subscription, then starts a coroutine that calls viewModel.syncData. On
 * success it reloads the user from AppRepository and redraws the profile header, day data, cash
 * flows and month grid for selectedDate. On failure it records either syncError or
 * serverRegistrationRejected before renderProfileHeader runs. userDto, viewModel and monthAdapter
 * are lateinit and must be assigned before syncNow runs.
 */
package ru.pritabex.apprageledger

import android.os.SystemClock
import android.util.Log
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.material.navigation.NavigationView
import java.time.LocalDate
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.DayAdapter
import ru.pritabex.apprageledger.adapter.MonthAdapter
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.fragments.AccountSelectionDialogFragment
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.fragments.ChangeIdentityDialogFragment
import ru.pritabex.apprageledger.fragments.EditBalanceFragment
import ru.pritabex.apprageledger.model.entity.Scenario
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.service.SubscriptionRequiredException
import ru.pritabex.apprageledger.service.api.NetworkException
import ru.pritabex.apprageledger.utils.hideProgressBar
import ru.pritabex.apprageledger.utils.showProgressBar
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.viewmodel.CalendarViewModel

class CalendarActivity : AppCompatActivity(),
    EditBalanceFragment.OnCompleteListener,
    DayAdapter.OnSelectedDateListener,
    ChangeDateFragment.OnCompleteListener,
    NavigationView.OnNavigationItemSelectedListener,
    AccountSelectionDialogFragment.OnAccountSelectedListener,
    ChangeIdentityDialogFragment.OnIdentityChangedListener {

    private lateinit var viewModel: CalendarViewModel
    /**
     * Defaults to today; after a successful sync, the day data and the month grid are reloaded for
     * this date.
     */
    private var selectedDate: LocalDate = LocalDate.now()

    internal lateinit var monthAdapter: MonthAdapter
    /**
     * May still be unassigned when a sync starts, so syncNow checks isInitialized before closing
     * the drawer.
     */
    private lateinit var drawerLayout: DrawerLayout
    /**
     * Non-null means scenario mode is active, and syncNow refuses to sync while it is set.
     */
    private var activeScenario: Scenario? = null

    /**
     * Null after a successful sync or a registration rejection; otherwise holds the message set by
     * the last failed sync before renderProfileHeader runs.
     */
    private var syncError: String? = null
    /**
     * Set to true only in the rejection branch of a failed sync, and cleared by every successful
     * sync.
     */
    private var serverRegistrationRejected = false
    /**
     * Replaced after each successful sync by the copy stored under the same login, if one is
     * found.
     */
    private lateinit var userDto: UserDto

    private val syncLogTag = "CalendarActivity"

    /**
     * Синхронизирует текущее состояние с сервером и обновляет UI.
     *
     * @param showErrors показывать спиннер и сообщения об ошибках.
     * @param notifySuccess показать сообщение об успешной синхронизации.
     */
    private fun syncNow(showErrors: Boolean, notifySuccess: Boolean = false) {
        // Checked before the other guards, and the dialog appears even when showErrors is false.
        if (userDto.restorePending) {
            showPendingRestoreDialog()
            return
        }
        if (activeScenario != null) {
            if (showErrors) {
                showSnackbar(this, "Сначала выйдите из режима «Если»")
            }
            return
        }
        if (userDto.subscription == SubscriptionType.FREE) {
            if (showErrors) {
                showSnackbar(this, getString(R.string.sync_plus_required))
            }
            return
        }
        // Every guard has passed, so only from this point does a network call happen.
        lifecycleScope.launch {
            // Looked up even for silent syncs, but only shown and hidden when showErrors is true.
            val increment = findViewById<ProgressBar>(R.id.progress_bar_calendar)

            // Спиннер показываем не меньше 500 мс.
            val startedAt = SystemClock.elapsedRealtime()
            if (showErrors) {
                if (::drawerLayout.isInitialized) {
                    drawerLayout.closeDrawer(
                        GravityCompat.START
                    )
                }

                increment.showProgressBar(window)
                increment.bringToFront()
            }

            try {
                viewModel.syncData(userDto)
                    .onSuccess {
                        // The sync may have changed the stored user, so it is read again by login;
                        // if no row is found, the old userDto is kept.
                        userDto = AppRepository(this@CalendarActivity).getUserByLogin(userDto.login)?.toDto() ?: userDto
                        updateScenarioButtonIcon()

                        // Профиль уже на сервере — регистрация завершена.
                        if (!userDto.simpleReg) userDto.regComplete = true
                        // Both error states are cleared before the header is redrawn.
                        serverRegistrationRejected = false
                        syncError = null
                        renderProfileHeader()

                        // The day data is reloaded with the refreshed userDto before cash flows
                        // and the month grid are redrawn.
                        viewModel.loadDayData(userDto, selectedDate)
                        renderCashFlows()
                        monthAdapter.updateData(selectedDate)

                        if (notifySuccess) {
                            showSnackbar(this@CalendarActivity, getString(R.string.sync_success))
                        }

                        if (showErrors) {
                            // The update offer is only made after syncs that show feedback.
                            checkForUpdate(showOffer = true)
                        }
                    }
                    .onFailure { error ->
                        when (error) {
                            is SubscriptionRequiredException -> {
                                // Falls back to the generic subscription string when the exception
                                // has no message.
                                val message = error.message ?: getString(R.string.sync_plus_required)
                                syncError = message
                                renderProfileHeader()
                                if (showErrors) {
                                    showSyncBlockedDialog(message)
                                }
                            }
                            else -> {
                                // A NetworkException with code 409 and message "X" gives "X". A
                                // blank message or any other code gives null, which sends the
                                // error to the generic branch below.
                                val planMessage = (error as? NetworkException)
                                    ?.takeIf { it.code in listOf(402, 403, 409) }
                                    ?.message
                                    ?.takeIf(String::isNotBlank)
                                if (planMessage != null) {
                                    syncError = planMessage
                                    renderProfileHeader()
                                    if (showErrors) showSyncBlockedDialog(planMessage)
                                } else {
                                    Log.e(syncLogTag, "sync failed", error)
                                    // A rejection is only considered while regComplete is false,
                                    // so after registration every unmatched failure becomes the
                                    // generic sync error.
                                    val rejected = !userDto.regComplete && isRegistrationRejected(error)
                                    if (rejected) {
                                        serverRegistrationRejected = true
                                        // The rejection is carried by serverRegistrationRejected
                                        // alone, so any stale sync error is dropped.
                                        syncError = null
                                    } else {
                                        syncError = getString(R.string.profile_sync_error)
                                    }
                                    renderProfileHeader()
                                    if (showErrors) {
                                        if (rejected) {
                                            showSnackbar(this@CalendarActivity, getString(R.string.profile_rejected))
                                        } else {
                                            showSnackbar(this@CalendarActivity, getString(R.string.sync_failed_generic))
                                        }
                                    }
                                }
                            }
                        }
                    }
            } finally {
                // Runs after both outcomes, and also if syncData throws instead of returning a
                // failure.
                if (showErrors) {
                    val elapsed = SystemClock.elapsedRealtime() - startedAt
                    // When 500 ms or more have already passed, the spinner is hidden at once.
                    if (elapsed < 500) {
                        kotlinx.coroutines.delay(500 - elapsed)
                    }
                    increment.hideProgressBar(window)
                }
            }
        }
    }

    /**
     * Returns true for any 4xx code, or else when the message contains one of the listed
     * fragments, ignoring case; a null message becomes empty and matches nothing.
     */
    private fun isRegistrationRejected(error: Throwable): Boolean {
        val code = (error as? NetworkException)?.code
        // For example, code 422 returns true here, while code 500 falls through to the message
        // check.
        if (code != null && code in 400..499) return true

        val message = error.message.orEmpty()
        return message.contains("уже существует", ignoreCase = true) ||
            message.contains("Неверные данные", ignoreCase = true) ||
            message.contains("Некоррект", ignoreCase = true)
    }

}
