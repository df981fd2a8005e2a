/*
 * Shows a calendar of cash flows for one user and lets the user end a scenario, which is a pending
 * set of changes, by saving or discarding it. Both paths ask the repository to end the scenario by
 * its uuid. On success they clear the shared scenario state (active scenario, changed uuids,
 * adapter highlights, banner). They then reload the selected day through the view model and
 * refresh the cash-flow list and month grid. On failure they only show a snackbar.
 */
package ru.pritabex.apprageledger

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.navigation.NavigationView
import java.time.LocalDate
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.CashFlowAdapter
import ru.pritabex.apprageledger.adapter.DayAdapter
import ru.pritabex.apprageledger.adapter.MonthAdapter
import ru.pritabex.apprageledger.fragments.AccountSelectionDialogFragment
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.fragments.ChangeIdentityDialogFragment
import ru.pritabex.apprageledger.fragments.EditBalanceFragment
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Scenario
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.utils.showToast
import ru.pritabex.apprageledger.viewmodel.CalendarViewModel

class CalendarActivity :
    AppCompatActivity(),
    EditBalanceFragment.OnCompleteListener,
    DayAdapter.OnSelectedDateListener,
    ChangeDateFragment.OnCompleteListener,
    NavigationView.OnNavigationItemSelectedListener,
    AccountSelectionDialogFragment.OnAccountSelectedListener,
    ChangeIdentityDialogFragment.OnIdentityChangedListener {
    private lateinit var cashFlowAdapter: CashFlowAdapter
    private lateinit var userDto: UserDto
    /**
     * Null means no scenario is active; commitScenario and discardScenario then return at once.
     */
    private var activeScenario: Scenario? = null
    /**
     * Reset to empty together with the adapter's uuid set so the two never disagree.
     */
    private var scenarioChangedUuids: Set<String> = emptySet()
    private lateinit var scenarioBanner: TextView

    private lateinit var monthAdapter: MonthAdapter
    private lateinit var viewModel: CalendarViewModel

    /**
     * Starts on the first day of the current month, so a launch on the 17th selects the 1st.
     */
    private var selectedDate = LocalDate.now().withDayOfMonth(1)

    // Makes the active scenario's changes permanent, then reloads the selected day
    private fun commitScenario() {
        val scenario = activeScenario ?: return
        lifecycleScope.launch {
            // A new repository is built for each call, inside the coroutine tied to this
            // activity's lifecycle.
            val repo = AppRepository(this@CalendarActivity)
            // State is reset only inside onSuccess, so after a failed save the scenario stays
            // active and the banner stays visible.
            repo.commitScenario(scenario.uuid)
                .onSuccess {
                    activeScenario = null
                    scenarioChangedUuids = emptySet()
                    cashFlowAdapter.setScenarioUuids(emptySet())
                    scenarioBanner.visibility = View.GONE
                    showToast(this@CalendarActivity, getString(R.string.scenario_saved))
                    // Runs after the scenario state is cleared, so the reload and redraw no longer
                    // mark scenario entries.
                    viewModel.loadDayData(userDto, selectedDate)
                    renderCashFlows()
                    monthAdapter.updateData(selectedDate)
                }
                .onFailure { showSnackbar(this@CalendarActivity, it.message ?: "Не удалось сохранить") }
        }
    }

    // Drops the active scenario's changes, then reloads the selected day
    private fun discardScenario() {
        val scenario = activeScenario ?: return
        lifecycleScope.launch {
            val repo = AppRepository(this@CalendarActivity)
            // As with saving, a failed cancel leaves the scenario state and banner untouched.
            repo.cancelScenario(scenario.uuid)
                .onSuccess {
                    activeScenario = null
                    scenarioChangedUuids = emptySet()
                    cashFlowAdapter.setScenarioUuids(emptySet())
                    scenarioBanner.visibility = View.GONE
                    showToast(this@CalendarActivity, getString(R.string.scenario_discarded))
                    viewModel.loadDayData(userDto, selectedDate)
                    renderCashFlows()
                    monthAdapter.updateData(selectedDate)
                }
                .onFailure { showSnackbar(this@CalendarActivity, it.message ?: "Не удалось отменить") }
        }
    }

}
