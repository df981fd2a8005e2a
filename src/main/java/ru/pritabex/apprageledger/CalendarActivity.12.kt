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
     * The callback ignores the result code, so any return from SubscriptionActivity triggers the
     * forced silent sync, but only for users who are not simpleReg.
     */
    private val subscriptionLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (!userDto.simpleReg) syncNow(force = true, silent = true)
        }

}
