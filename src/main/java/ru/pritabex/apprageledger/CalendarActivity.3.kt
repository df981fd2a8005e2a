/*
 * Runs the calendar screen and keeps its shared state: the selected date, the highlighted day
 * cell, the current user and the update-check flags. Most private handlers take the activity as a
 * parameter and forward to its own methods. Cash-flow drag and drop works in two parts. The
 * dragged item's uuid travels in the ClipData. The calendar's drag handler then scrolls near the
 * edges and, on drop, resolves a date from the month adapter. The update check runs on the IO
 * dispatcher and shows or hides the update button on the main thread. Picking an account updates
 * the profile before the day data and views are refreshed.
 */
package ru.pritabex.apprageledger

import android.content.ClipData
import android.content.Intent
import android.content.res.ColorStateList
import android.view.DragEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.WindowInsetsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.navigation.NavigationView
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.adapter.DayAdapter
import ru.pritabex.apprageledger.adapter.MonthAdapter
import ru.pritabex.apprageledger.fragments.AccountSelectionDialogFragment
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.fragments.ChangeIdentityDialogFragment
import ru.pritabex.apprageledger.fragments.EditBalanceFragment
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.utils.ApkDownloadNotifier
import ru.pritabex.apprageledger.utils.ApkDownloadRequest
import ru.pritabex.apprageledger.utils.EnvelopeDragShadowBuilder
import ru.pritabex.apprageledger.utils.showToast
import ru.pritabex.apprageledger.utils.styleAppDialog
import ru.pritabex.apprageledger.viewmodel.CalendarViewModel

/**
 * Several handlers take a View parameter they never read, so the unused-parameter warning is
 * silenced for the whole class.
 */
@Suppress("UNUSED_PARAMETER")
class CalendarActivity : AppCompatActivity(),
    EditBalanceFragment.OnCompleteListener,
    DayAdapter.OnSelectedDateListener,
    ChangeDateFragment.OnCompleteListener,
    NavigationView.OnNavigationItemSelectedListener,
    AccountSelectionDialogFragment.OnAccountSelectedListener,
    ChangeIdentityDialogFragment.OnIdentityChangedListener
{
    private lateinit var changeAccount: TextView
    private lateinit var drawerLayout: DrawerLayout
    // Cleared to 0L whenever a drag is dropped or ends.
    private var lastDragScrollAt: Long = 0L
    // The day cell currently painted green. onDayClicked turns it back to white when a different
    // cell is chosen.
    private var lastSelectedViewHolder: DayAdapter.DayViewHolder? = null

    private lateinit var monthAdapter: MonthAdapter

    private lateinit var viewModel: CalendarViewModel
    private var updateAvailable = false
    // Stops overlapping update checks. It is set before the coroutine starts and cleared once the
    // IO work returns.
    private var updateCheckInProgress = false
    private lateinit var userDto: UserDto
    // lateinit, and read by the deposit, transfer and account handlers. Reading it before it is
    // first assigned throws UninitializedPropertyAccessException.
    private lateinit var selectedDate: LocalDate

    // Pads the view by the system bar insets and returns the insets unconsumed, so child views
    // still receive them.
    private fun applySystemBarInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
        return insets
    }

    private fun onCashFlowClicked(activity: CalendarActivity, cashFlow: CashFlowDto) {
        activity.openCashFlowEditor(cashFlow)
    }

    private fun startCashFlowDrag(cashFlow: CashFlowDto, view: View): Boolean {
        // onCalendarDrag reads the uuid back from item 0 of this clip. The DTO itself goes along
        // as local state, and flags of 0 request no cross-app drag.
        val clipData = ClipData.newPlainText("cash_flow_uuid", cashFlow.uuid)
        view.startDragAndDrop(
            clipData,
            EnvelopeDragShadowBuilder(view),
            cashFlow,
            0
        )
        return true
    }

    private fun onScenarioDialogClick(activity: CalendarActivity, view: View) {
        activity.showScenarioDialog()
    }

    private fun onScenarioButtonClick(activity: CalendarActivity, view: View) {
        activity.onScenarioClick()
    }

    private fun onDayClicked(
        button: ImageButton,
        activity: CalendarActivity,
        clickedDate: LocalDate,
        viewHolder: DayAdapter.DayViewHolder,
        isFutureMonth: Boolean
    ) {
        // A cell from a later month only delegates to the button's own click handling and does not
        // change the selection.
        if (isFutureMonth) {
            button.performClick()
        } else {
            // The date is stored and the cash flows refreshed before any repaint. The new cell is
            // then painted green, and the old one is whitened only if it is a different holder, so
            // clicking the same cell again leaves it green.
            activity.selectedDate = clickedDate
            activity.updateCashFlowAdapter(clickedDate)
            viewHolder.dayCell.setBackgroundResource(R.drawable.background_partial_green)
            if (activity.lastSelectedViewHolder != viewHolder) {
                activity.lastSelectedViewHolder?.dayCell?.setBackgroundResource(R.drawable.background_partial_white)
            }
            activity.lastSelectedViewHolder = viewHolder
        }
    }

    private fun onSelectedDateChanged(activity: CalendarActivity, newDate: LocalDate) {
        activity.selectedDate = newDate
    }

    private fun onCashFlowDropped(activity: CalendarActivity, uuid: String, date: LocalDate) {
        activity.moveCashFlowToDate(uuid, date)
    }

    private fun onCalendarScroll(activity: CalendarActivity, delta: Int) {
        activity.scrollCalendarBy(delta)
    }

    private fun onCalendarDrag(activity: CalendarActivity, view: View, event: DragEvent): Boolean {
        when (event.action) {
            DragEvent.ACTION_DRAG_LOCATION -> {
                // Scroll the calendar while the drag is near its left or right edge
                val edgePx = 14f * activity.resources.displayMetrics.density
                // The right band is wider than the left. At density 2.0 the bands are 28px and
                // 36px, so on a 1080px-wide view the calendar scrolls back for x < 28 and forward
                // for x > 1044. Every location event inside a band scrolls again.
                val rightEdgePx = 18f * activity.resources.displayMetrics.density
                when {
                    event.x < edgePx -> {
                        activity.scrollCalendarBy(-1)
                    }
                    event.x > view.width - rightEdgePx -> {
                        activity.scrollCalendarBy(1)
                    }
                }
            }

            DragEvent.ACTION_DROP -> {
                activity.lastDragScrollAt = 0L
                // This is null when the drop carries no clip data or the first item has no text.
                // Blank or null ids are ignored.
                val uuid = event.clipData?.getItemAt(0)?.text?.toString()
                // dateAt maps the drop point to a day. A null result, meaning the drop landed
                // outside any date, cancels the move.
                val targetDate = activity.monthAdapter.dateAt(event.x, event.y)
                if (!uuid.isNullOrBlank() && targetDate != null) {
                    activity.moveCashFlowToDate(uuid, targetDate)
                }
            }

            DragEvent.ACTION_DRAG_ENDED -> {
                activity.lastDragScrollAt = 0L
            }
        }
        // Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
        // subscribed to the rest of the drag. Without that, ACTION_DROP would never arrive.
        return true
    }

    private fun onDepositClick(activity: CalendarActivity, view: View) {
        val modifyCashFlowIntent = Intent(activity, CashFlowActivity::class.java)
        modifyCashFlowIntent.putExtra(UserDto::class.simpleName, activity.userDto)
        // Extras are keyed by class simple name. The new CashFlowDto is created for the selected
        // date, and buttonName carries the deposit label.
        modifyCashFlowIntent.putExtra(CashFlowDto::class.simpleName, CashFlowDto(activity.selectedDate))
        modifyCashFlowIntent.putExtra("buttonName", activity.resources.getString(R.string.deposit))
        activity.startActivity(modifyCashFlowIntent)
    }

    private fun onBalanceClick(activity: CalendarActivity, view: View) {
        EditBalanceFragment().show(activity.supportFragmentManager, "editBalance")
    }


    private fun onAccountClick(activity: CalendarActivity, view: View) {
        val dialog = AccountSelectionDialogFragment.newInstance(activity.userDto.login)
        dialog.show(activity.supportFragmentManager, "accountSelection")
    }

    private fun onTransferClick(activity: CalendarActivity, view: View) {
        val transferIntent = Intent(activity, TransferActivity::class.java)
        transferIntent.putExtra(UserDto::class.simpleName, activity.userDto)
        transferIntent.putExtra("selectedDate", activity.selectedDate)
        // This is null while the profile has not loaded, and then the extra is stored as null.
        val fromGuid = activity.viewModel.profile.value?.lastAccGuid
        transferIntent.putExtra("extra_from_account_id", fromGuid)
        activity.startActivity(transferIntent)
    }

    private fun onProfileClick(activity: CalendarActivity, view: View) {
        activity.showProfileDialog()
    }

    private fun onMenuClick(activity: CalendarActivity, view: View) {
        activity.drawerLayout.openDrawer(GravityCompat.START)
    }

    // If a check is already running, the call returns at once. runCatching turns any exception
    // from isUpdateAvailable into a failure result, which hides the button instead of crashing.
    private fun checkForUpdate(showOffer: Boolean = false) {
        if (updateCheckInProgress) return
        updateCheckInProgress = true
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching {
                    isUpdateAvailable()
                }
            }
            // The flag is cleared on both success and failure, so a later call can check again.
            updateCheckInProgress = false
            val button = findViewById<ImageButton>(R.id.update_button)
            result.onSuccess { available ->
                updateAvailable = available
                button.apply {
                    if (available) {
                        visibility = View.VISIBLE
                        imageTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                this@CalendarActivity,
                                R.color.soft_red
                            )
                        )
                        // The button only starts the download. The dialog in showUpdateOffer leads
                        // to the same downloadUpdate.
                        setOnClickListener { downloadUpdate() }
                    } else {
                        visibility = View.GONE
                    }
                }
            }.onFailure {
                button.visibility = View.GONE
            }
        }
    }

    private fun showUpdateOffer() {
        val dialog = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(R.string.update_available)
            .setMessage(R.string.update_offer_message)
            .setPositiveButton(R.string.update_download) { _, _ -> downloadUpdate() }
            .setNegativeButton(R.string.cancel, null)
            .create()
        dialog.show()
        // styleAppDialog is called only after show().
        dialog.styleAppDialog()
    }

    private fun downloadUpdate() {
        // Enqueueing, the notification and the toast run in that order. If any step throws, the
        // remaining steps are skipped and a failure toast appears, using the exception message or
        // a fixed fallback text when the message is null.
        runCatching {
            ApkDownloadRequest.enqueue(this)
            ApkDownloadNotifier.show(this)
            showToast(getString(R.string.update_download_started))
        }.onFailure { err ->
            showToast(
                getString(R.string.update_download_failed) +
                    ": " + (err.message ?: "неизвестная ошибка")
            )
        }
    }

    // Nothing happens if the profile has not loaded yet.
    override fun onAccountSelected(account: Account) {
        lifecycleScope.launch {
            val currentProfile = viewModel.profile.value ?: return@launch

            // The steps run one after another in a single coroutine. The profile is saved with the
            // new account before the day data reloads, and the cash-flow list and month grid are
            // redrawn last.
            viewModel.updateProfile(currentProfile.toEntity(), account)
            changeAccount.text = account.label
            viewModel.loadDayData(userDto, selectedDate)
            renderCashFlows()
            monthAdapter.updateData(selectedDate)
        }
    }
}
