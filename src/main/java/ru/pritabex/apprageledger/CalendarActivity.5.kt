/*
 * Calendar screen of the ledger. It shows the cash flows of a selected day, opens the matching
 * editor for an entry, moves entries to another date and runs a what-if scenario mode that only
 * paid subscriptions can use. List data comes from CalendarViewModel, while moves and scenario
 * changes go through a fresh AppRepository inside lifecycleScope coroutines. The lateinit fields
 * (view model, userDto, views and adapters) must be set before any method here runs. The exception
 * is refreshScenarioState, which checks whether the cash flow adapter exists yet.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.CashFlowAdapter
import ru.pritabex.apprageledger.adapter.DayAdapter
import ru.pritabex.apprageledger.adapter.MonthAdapter
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.fragments.AccountSelectionDialogFragment
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.fragments.ChangeIdentityDialogFragment
import ru.pritabex.apprageledger.fragments.EditBalanceFragment
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Scenario
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.styleAppDialog
import ru.pritabex.apprageledger.viewmodel.CalendarViewModel

/**
 * Implements the callbacks of the balance, date, account and identity dialogs, the day adapter and
 * the navigation drawer, so all of them report back into this activity.
 */
class CalendarActivity : AppCompatActivity(),
    EditBalanceFragment.OnCompleteListener, DayAdapter.OnSelectedDateListener,
    ChangeDateFragment.OnCompleteListener, NavigationView.OnNavigationItemSelectedListener,
    AccountSelectionDialogFragment.OnAccountSelectedListener,
    ChangeIdentityDialogFragment.OnIdentityChangedListener {

    lateinit var viewModel : CalendarViewModel // подключаемся к ней...

    lateinit var userDto: UserDto // в активити всегда будет лежать для опирации над базой...

    /**
     * Day whose entries are listed. A successful move reassigns it to the target day, so the
     * screen follows the moved entry.
     */
    lateinit var selectedDate : LocalDate

    private lateinit var amountOfDay: Button
    private lateinit var cashFlowAdapter: CashFlowAdapter
    lateinit var monthAdapter: MonthAdapter
    lateinit var scenarioBanner: TextView
    private lateinit var textBalance: TextView

    /**
     * Null means no scenario is running. It picks which dialog onScenarioClick opens and whether
     * the banner shows.
     */
    private var activeScenario: Scenario? = null
    /**
     * Uuids of entries changed by the active scenario. It is empty when there is no scenario or
     * the repository returns null.
     */
    private var scenarioChangedUuids: Set<String> = emptySet()

    private fun moveCashFlowToDate(uuid: String, target: LocalDate) {
        lifecycleScope.launch {
            // The entry is looked up in the view model's current list, not the database. An
            // unknown uuid, or a target equal to the entry's own date, ends here with no
            // repository call and no snackbar.
            val dto = viewModel.cashFlows.value.firstOrNull { it.uuid == uuid } ?: return@launch
            if (dto.date == target) return@launch

            val repo = AppRepository(this@CalendarActivity)
            val result = repo.moveCashFlowToDate(uuid, target)

            result.onSuccess {
                // The date is set before both adapters refresh, so the list and the month view
                // show the same target day.
                selectedDate = target
                updateCashFlowAdapter(selectedDate)
                monthAdapter.updateData(selectedDate)
                showSnackbar(
                    this@CalendarActivity,
                    "Перемещено на ${target.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))}"
                )
            }.onFailure { error ->
                showSnackbar(
                    this@CalendarActivity,
                    error.message ?: "Не удалось переместить РиД"
                )
            }
        }
    }

    /**
     * Reads a one-time snapshot of three view model values and does not observe them, so it must
     * be called again after they change.
     */
    fun renderCashFlows() {
        cashFlowAdapter.submitList(viewModel.cashFlows.value, viewModel.currency.value)
        amountOfDay.text = viewModel.amountOfDay.value
        textBalance.text = viewModel.balanceText.value
    }

    private fun openCashFlowEditor(cashFlowDto: CashFlowDto) {
        // Branch order matters. A non-null transferId always opens TransferActivity, even when
        // uuidGroup is set. Only after that does a missing group mean a one-off entry and a
        // present group mean a repeating series.
        val intent = when {
            cashFlowDto.transferId != null -> Intent(this, TransferActivity::class.java).apply {
                putExtra("extra_transfer_id", cashFlowDto.transferId)
                putExtra("extra_series_id", cashFlowDto.uuidGroup)
                putExtra("selectedDate", cashFlowDto.date)
            }
            cashFlowDto.uuidGroup == null -> Intent(this, CashFlowActivity::class.java)
            else -> Intent(this, CashFlowRepeatActivity::class.java)
        }

        // Extras are keyed by class simple names, so the receiving activities must read them with
        // the same keys.
        intent.putExtra(UserDto::class.simpleName, userDto)
        // Transfers are identified by ids only. Other entries carry the whole dto.
        if (cashFlowDto.transferId == null) {
            intent.putExtra(CashFlowDto::class.simpleName, cashFlowDto)
        }
        intent.putExtra("buttonName", resources.getString(R.string.change))
        startActivity(intent)
    }

    private fun refreshScenarioState() {
        lifecycleScope.launch {
            val repo = AppRepository(this@CalendarActivity)
            val login = userDto.login
            activeScenario = repo.getActiveScenario(login)
            scenarioBanner.isVisible = activeScenario != null
            // The text is set every time; only the visibility changes with activeScenario.
            scenarioBanner.text = getString(R.string.scenario_active)

            val scenario = activeScenario
            scenarioChangedUuids = if (scenario != null) {
                repo.getScenarioChangedUuids(scenario.uuid, login) ?: emptySet()
            } else {
                emptySet()
            }
            // This coroutine can finish before the adapter is created. In that case the uuids stay
            // only in scenarioChangedUuids.
            if (::cashFlowAdapter.isInitialized) {
                cashFlowAdapter.setScenarioUuids(scenarioChangedUuids)
            }
        }
    }

    private fun updateScenarioButtonIcon() {
        val scenarioBtn = findViewById<ImageButton>(R.id.scenario_button)
        scenarioBtn.setImageResource(
            if (userDto.subscription == SubscriptionType.FREE) R.drawable.ic_what_if_blocked
            else R.drawable.ic_what_if
        )
    }

    private fun onScenarioClick() {
        // The subscription is checked before the scenario state, so free users never reach either
        // dialog.
        if (userDto.subscription == SubscriptionType.FREE) {
            showSnackbar(this, "Доступно с подпиской")
            return
        }
        if (activeScenario != null) {
            showScenarioDialog()
        } else {
            showScenarioStartDialog()
        }
    }

    private fun showScenarioStartDialog() {
        val dlg = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.scenario_start_title)
            .setMessage(R.string.scenario_start_message)
            .setPositiveButton(R.string.scenario_start) { _, _ ->
                lifecycleScope.launch {
                    AppRepository(this@CalendarActivity).startScenario(userDto.login)
                    // The refresh is called only after startScenario returns, so it reads the
                    // newly started scenario.
                    refreshScenarioState()
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
        dlg.show()
        // The styling is applied after show(), once the dialog and its buttons exist.
        dlg.styleAppDialog()
    }

    private fun showScenarioDialog() {
        // Save calls commitScenario and discard calls discardScenario. Stay only closes the dialog
        // and leaves the scenario active.
        val dlg = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.scenario_exit_title)
            .setMessage(R.string.scenario_exit_message)
            .setPositiveButton(R.string.scenario_save) { _, _ -> commitScenario() }
            .setNeutralButton(R.string.scenario_discard) { _, _ -> discardScenario() }
            .setNegativeButton(R.string.scenario_stay, null)
            .create()
        dlg.show()
        dlg.styleAppDialog()
    }

}
