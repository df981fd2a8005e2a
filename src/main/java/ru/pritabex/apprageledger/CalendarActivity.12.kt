/*
 * Shows a scrollable calendar of months with a list of cash-flow entries for the chosen date, and
 * takes results from the balance, date, account and identity dialogs and the navigation drawer
 * through the listener interfaces it implements. Logout goes from a confirmation dialog to
 * performLogout, which hands control to runLogoutSync; after a failed sync, showLogoutSyncFailed
 * offers finishLogout, which ends the session and restarts the app at LoginActivity in a fresh
 * task. Swiping a cash-flow row left deletes it with an undo snackbar, and swiping right completes
 * it, with transfers and plain rows going to separate coroutine helpers. The subscription state in
 * userDto is re-read once per instance, and returning from the subscription screen starts a
 * forced, silent sync.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.CashFlowAdapter
import ru.pritabex.apprageledger.adapter.DayAdapter
import ru.pritabex.apprageledger.adapter.MonthAdapter
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.fragments.AccountSelectionDialogFragment
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.fragments.ChangeIdentityDialogFragment
import ru.pritabex.apprageledger.fragments.EditBalanceFragment
import ru.pritabex.apprageledger.manager.SessionManager
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Scenario
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.security.CredentialStore
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.service.ExitSyncScheduler
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.styleAppDialog

class CalendarActivity : AppCompatActivity(), EditBalanceFragment.OnCompleteListener,
    DayAdapter.OnSelectedDateListener, ChangeDateFragment.OnCompleteListener,
    NavigationView.OnNavigationItemSelectedListener,
    AccountSelectionDialogFragment.OnAccountSelectedListener,
    ChangeIdentityDialogFragment.OnIdentityChangedListener {
    /**
     * Being lateinit, it must be assigned before logout, the subscription callback or
     * refreshEntitlementIfNeeded read it, or Kotlin throws UninitializedPropertyAccessException;
     * refreshEntitlementIfNeeded may later replace it.
     */
    private lateinit var userDto: UserDto
    /**
     * Positions here must match calendarRecyclerView positions, because onComplete scrolls to the
     * index it finds in this list.
     */
    private lateinit var listMonths: MutableList<LocalDate>
    private var lastSelectedViewHolder: DayAdapter.DayViewHolder? = null
    /**
     * Launchers are created as fields because registerForActivityResult must be called before the
     * activity is started; the empty callback ignores the permission result.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { }
    private var selectedDate: LocalDate? = null
    private lateinit var cashFlowRecyclerView: RecyclerView
    private lateinit var calendarRecyclerView: RecyclerView
    private lateinit var monthAdapter: MonthAdapter
    private lateinit var cashFlowAdapter: CashFlowAdapter
    /**
     * While this is non-null, logout is refused with a snackbar.
     */
    private var activeScenario: Scenario? = null
    private var entitlementChecked = false

    /**
     * The callback ignores the result code, so any return from SubscriptionActivity triggers the
     * forced silent sync, but only for users who are not simpleReg.
     */
    private val subscriptionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (!userDto.simpleReg) syncNow(force = true, silent = true)
        }

    private fun logout() {
        if (activeScenario != null) {
            showSnackbar(this, "Сначала выйдите из режима «Если»")
            return
        }
        // For example, a user who is registered, not simpleReg and not on FREE gets the server
        // message; an unfinished registration, a simpleReg user or a FREE user gets the local one.
        val message = when {
            !userDto.regComplete -> getString(R.string.logout_message_local)
            userDto.simpleReg || userDto.subscription == SubscriptionType.FREE ->
                getString(R.string.logout_message_local)
            else -> getString(R.string.logout_message_server)
        }
        MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.logout_title)
            .setMessage(message)
            .setPositiveButton(R.string.logout_confirm) { _, _ -> performLogout() }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .apply { show(); styleAppDialog(this) }
    }

    // Cancels the scheduled exit sync, then runs the logout sync in the background.
    private fun performLogout() {
        ExitSyncScheduler.cancel(applicationContext, userDto.login)
        val progress = findViewById<ProgressBar>(R.id.progress_bar_calendar)
        // The coroutine runs in lifecycleScope, so it is cancelled if the activity is destroyed
        // before runLogoutSync finishes.
        lifecycleScope.launch {
            runLogoutSync(progress, this@CalendarActivity)
        }
    }

    /**
     * Internal visibility lets other code in the module, outside this class, show this dialog.
     */
    internal fun showLogoutSyncFailed() {
        MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.logout_sync_failed_title)
            .setMessage(R.string.logout_sync_failed_message)
            .setPositiveButton(R.string.logout_without_delete) { _, _ ->
                finishLogout(clearData = false)
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .apply { show(); styleAppDialog(this) }
    }

    // With clearData = false the stored credentials, PIN and auth preferences are removed
    // before returning to the login screen.
    private fun finishLogout(clearData: Boolean = true) {
        // With the default true this block is skipped and only SessionManager.onManualLogout runs
        // before navigation.
        if (!clearData) {
            CredentialStore.clear(this)
            PinManager.clear(this)
            AuthPreferences.clear(this)
        }
        SessionManager.onManualLogout(this)
        val intent = Intent(this, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK discards the back stack so Back cannot return here, and
        // finishAffinity also finishes the other activities of this task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finishAffinity()
    }

    override fun onComplete(day: Int, month: Int, year: Int) {
        // LocalDate.of throws DateTimeException for an impossible date such as day 31 of month 2.
        // Given 15, 3, 2024, the search finds the first list entry in March 2024.
        val date = LocalDate.of(year, month, day)
        val index = listMonths.indexOfFirst { it.month == date.month && it.year == date.year }
        calendarRecyclerView.scrollToPosition(index)
        updateCashFlowAdapter(date)
        monthAdapter.updateData(date)
        selectedDate = date
    }

    /**
     * This overload receives the EditBalanceFragment result; an empty amount saves nothing.
     */
    override fun onComplete(amount: String) {
        if (amount.isEmpty()) return
        lifecycleScope.launch {
            saveBalance(amount, this@CalendarActivity)
        }
    }

    /**
     * Re-reads the entitlement once per activity instance (guarded by [entitlementChecked])
     * and applies it to the current user. A failed fetch is ignored.
     */
    private fun refreshEntitlementIfNeeded() {
        if (userDto.simpleReg) return
        // The flag is set before the coroutine starts, so a failed or ignored fetch is not retried
        // until a new activity instance is created.
        if (entitlementChecked) return
        entitlementChecked = true
        lifecycleScope.launch {
            val repo = AppRepository(this@CalendarActivity)
            val ent = repo.getEntitlement().getOrNull() ?: return@launch
            val previous = userDto.subscription
            // If applyEntitlement returns null, the coroutine returns and userDto keeps its
            // previous value.
            userDto = repo.applyEntitlement(userDto.login, ent)?.toDto() ?: return@launch
            if (userDto.subscription != previous) {
                renderProfileHeader()
                updateScenarioButtonIcon()
                // Upgraded from Free: sync right away.
                if (previous == SubscriptionType.FREE &&
                    userDto.subscription != SubscriptionType.FREE
                ) syncNow(force = false)
            }
        }
    }

    /**
     * Tells the user that sync is blocked and offers to open the subscription screen
     * with the current user.
     */
    private fun showSyncBlockedDialog(message: String) {
        MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.sync_blocked_title)
            .setMessage(message)
            .setPositiveButton(R.string.sync_blocked_action) { _, _ ->
                val intent = Intent(this, SubscriptionActivity::class.java)
                // The extra key is the class's simple name, "UserDto", so the receiver must read
                // it with the same key.
                intent.putExtra(UserDto::class.simpleName, userDto)
                subscriptionLauncher.launch(intent)
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .apply { show(); styleAppDialog(this) }
    }

    /**
     * Builds a swipe-only touch helper: zero drag directions, and swiping is allowed left and
     * right.
     */
    private fun helper(): ItemTouchHelper {
        return ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, dir: Int) {
                val pos = viewHolder.bindingAdapterPosition
                // NO_POSITION means the holder is no longer bound to an adapter item, so there is
                // no row to act on.
                if (pos == RecyclerView.NO_POSITION) return
                val act = this@CalendarActivity
                if (dir == ItemTouchHelper.LEFT) {
                    // onItemDismiss returns the removed entry, and a non-null transferId sends it
                    // down the transfer path instead of the single-row path.
                    val cf = cashFlowAdapter.onItemDismiss(pos)
                    cf.transferId?.let { tid ->
                        act.lifecycleScope.launch { deleteTransfer(act, tid) }
                        // The delete is launched at once; the undo action starts restoreTransfer
                        // with the same transfer id.
                        Snackbar.make(cashFlowRecyclerView, "Перевод удалён", Snackbar.LENGTH_LONG)
                            .setAction("Отменить") { act.lifecycleScope.launch { restoreTransfer(act, tid) } }
                            .show()
                    } ?: run {
                        // A row without a transferId is deleted on its own, and undo passes the
                        // same entry object to restoreCashFlowRow.
                        act.lifecycleScope.launch { deleteCashFlowRow(act, cf) }
                        Snackbar.make(cashFlowRecyclerView, "Удалена запись ${cf.description}", Snackbar.LENGTH_LONG)
                            .setAction("Отменить") { act.lifecycleScope.launch { restoreCashFlowRow(act, cf) } }
                            .show()
                    }
                } else if (dir == ItemTouchHelper.RIGHT) {
                    // onItemComplete returns the entry at pos, which is then completed by the
                    // transfer helper or the single-row helper.
                    val cf = cashFlowAdapter.onItemComplete(pos)
                    cf.transferId?.let { tid ->
                        // Puts the swiped row back in place; the transfer is completed in a coroutine.
                        cashFlowAdapter.notifyItemChanged(pos)
                        act.lifecycleScope.launch(Dispatchers.Main) {
                            completeTransfer(act, tid, cf)
                        }
                    } ?: run {
                        // The 100 ms animation runs first, and completeCashFlow starts on the main
                        // dispatcher only from its end action.
                        viewHolder.itemView.animate()
                            .setDuration(100)
                            .withEndAction {
                                act.lifecycleScope.launch(Dispatchers.Main) {
                                    completeCashFlow(act, cf)
                                }
                            }.start()
                    }
                }
            }
        })
    }

    override fun onSelectedDate(dayViewHolder: DayAdapter.DayViewHolder) {
        // Keeps the holder of the most recently selected day; the previous one is replaced.
        lastSelectedViewHolder = dayViewHolder
    }

}
