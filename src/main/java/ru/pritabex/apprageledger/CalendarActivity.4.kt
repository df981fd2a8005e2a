/*
 * Hosts the calendar screen and its navigation drawer. Each drawer item opens another screen and
 * passes the current user DTO as an extra, keyed by the class's simple name; some items first
 * check subscription flags. Day data is loaded through CalendarViewModel before the cash flows are
 * redrawn, and selectedDate keeps a slower load from drawing over a newer one. userDto is shared
 * state that a subscription refresh can replace, so every later navigation passes the refreshed
 * copy.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.os.SystemClock
import android.view.MenuItem
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import java.time.LocalDate
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.DayAdapter
import ru.pritabex.apprageledger.fragments.AccountSelectionDialogFragment
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.fragments.ChangeIdentityDialogFragment
import ru.pritabex.apprageledger.fragments.EditBalanceFragment
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Profile
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.showSnackbar
import ru.pritabex.apprageledger.viewmodel.CalendarViewModel

class CalendarActivity : AppCompatActivity(),
    EditBalanceFragment.OnCompleteListener, ChangeDateFragment.OnCompleteListener,
    DayAdapter.OnSelectedDateListener, NavigationView.OnNavigationItemSelectedListener,
    AccountSelectionDialogFragment.OnAccountSelectedListener,
    ChangeIdentityDialogFragment.OnIdentityChangedListener {

    /**
     * Must be set before any drawer item or day load runs; the subscriptions branch reassigns it
     * after a successful entitlement refresh.
     */
    private lateinit var userDto: UserDto
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var calendarRecyclerView: RecyclerView

    private lateinit var viewModel: CalendarViewModel
    /**
     * Holds the date most recently requested through updateCashFlowAdapter, so results from
     * earlier requests that finish late can be dropped.
     */
    private var selectedDate: LocalDate? = null
    /**
     * Holds the elapsedRealtime time in milliseconds of the last accepted page scroll; starting at
     * 0 lets the first scroll through once the device has been up 750 ms.
     */
    private var lastDragScrollAt = 0L

    // После успешного возврата с экрана подписки обновляем шапку профиля.
    private val subscriptionLauncher: ActivityResultLauncher<android.content.Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                renderProfileHeader()
            }
        }

    /**
     * Always returns true, marking every item as handled, including ids no branch matches.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            R.id.nav_cat -> {
                val profile = viewModel.profile.value
                // While the view model has not yet produced a profile, the user gets a message
                // instead of an intent carrying a null extra.
                if (profile == null) {
                    showSnackbar(this, "Профиль ещё загружается. Попробуйте снова")
                } else {
                    val intent = Intent(this, CategoryStatsActivity::class.java).apply {
                        // The receiving screen must read these extras with the same simple-name
                        // keys.
                        putExtra(Profile::class.simpleName, profile)
                        putExtra(UserDto::class.simpleName, userDto)
                    }
                    startActivity(intent)
                }
            }

            R.id.nav_cash_back -> {
                val intent = Intent(this, CashBackActivity::class.java)
                intent.putExtra(UserDto::class.simpleName, userDto)
                startActivity(intent)
            }

            R.id.nav_subscriptions -> {
                // Сначала подтягиваем актуальную подписку с бэкенда, затем проверяем доступ.
                lifecycleScope.launch {
                    val repo = AppRepository(this@CalendarActivity)
                    // getOrNull turns a failed request into null, so a network error falls back to
                    // the user already held here.
                    val backendActive = repo.getEntitlement().getOrNull()
                    // applyEntitlement runs only when the backend returned a value, and its result
                    // replaces the DTO and refreshes the header.
                    val updatedUser = backendActive?.let { repo.applyEntitlement(userDto.login, it) }
                    if (updatedUser != null) {
                        userDto = updatedUser.toDto()
                        renderProfileHeader()
                    }
                    // Checks the refreshed flags when the refresh succeeded and the previous flags
                    // otherwise.
                    if (userDto.subscription.canUseTrackedSubscriptions) {
                        val intent = Intent(this@CalendarActivity, SubscriptionsActivity::class.java).apply {
                            putExtra(UserDto::class.simpleName, userDto)
                        }
                        startActivity(intent)
                    } else {
                        android.widget.Toast.makeText(
                            this@CalendarActivity,
                            "Доступно с подпиской", android.widget.Toast.LENGTH_SHORT,
                        ).show()
                    }
                }
            }

            R.id.nav_warranties -> {
                // Гейт по подписке: раздел гарантий доступен только при canUseWarranty.
                if (userDto.subscription.canUseWarranty) {
                    val intent = Intent(this, WarrantiesActivity::class.java).apply {
                        putExtra(UserDto::class.simpleName, userDto)
                    }
                    startActivity(intent)
                } else {
                    android.widget.Toast.makeText(
                        this,
                        "Доступно с подпиской", android.widget.Toast.LENGTH_SHORT,
                    ).show()
                }
            }

            R.id.nav_challenges -> {
                val intent = Intent(this, ChallengesActivity::class.java)
                intent.putExtra(UserDto::class.simpleName, userDto)
                startActivity(intent)
            }

            R.id.nav_credits -> {
                val intent = Intent(this, CreditsActivity::class.java)
                intent.putExtra(UserDto::class.simpleName, userDto)
                startActivity(intent)
            }

            R.id.nav_payments -> {
                val intent = Intent(this, PaymentsActivity::class.java)
                intent.putExtra(UserDto::class.simpleName, userDto)
                startActivity(intent)
            }

            R.id.nav_years -> {
                showSnackbar(this, "Раздел еще в разработке")
            }

            R.id.nav_subscribe -> {
                val intent = Intent(this, SubscriptionActivity::class.java)
                intent.putExtra(UserDto::class.simpleName, userDto)
                // Started through subscriptionLauncher rather than startActivity, so an OK result
                // comes back to the callback that redraws the profile header.
                subscriptionLauncher.launch(intent)
            }

            R.id.nav_notif -> {
                val intent = Intent(this, NotificationSettingsActivity::class.java)
                // Passes only the login, under a plain string key, instead of the whole DTO.
                intent.putExtra("notifications_login", userDto.login)
                startActivity(intent)
            }

            R.id.nav_security -> showSecurityDialog()

            R.id.nav_documents -> {
                startActivity(Intent(this, DocumentsActivity::class.java))
            }

            R.id.nav_logout -> logout()
        }
        // Runs right away for every branch, so the drawer closes while the subscriptions coroutine
        // may still be waiting on the backend.
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    // Перезагружает данные дня и перерисовывает движения средств.
    suspend fun updateAmountOfDay(localDate: LocalDate) {
        // Must be called from a coroutine. Unlike updateCashFlowAdapter it does not compare
        // against selectedDate and always redraws after loading.
        viewModel.loadDayData(userDto, localDate)
        renderCashFlows()
    }

    fun updateCashFlowAdapter(localDate: LocalDate) {
        // Set before the launch, so a later selection overwrites it. For example, if the 5th is
        // chosen and then the 6th, and the 5th finishes loading last, selectedDate is already the
        // 6th and the 5th is not drawn.
        selectedDate = localDate

        // Загружаем данные дня в фоне; отрисовываем, только если дата всё ещё выбрана
        lifecycleScope.launch {
            viewModel.loadDayData(userDto, localDate)

            if (selectedDate == localDate) {
                renderCashFlows()
            }
        }
    }

    // Прокрутка календаря на одну страницу вбок, не чаще раза в 750 мс.
    private fun scrollCalendarBy(dir: Int) {
        val now = SystemClock.elapsedRealtime()
        // Example: with the last scroll at 10000 ms, a call at 10500 ms is ignored because 500 is
        // under 750, while a call at 10800 ms goes through.
        if (now - lastDragScrollAt < 750) return
        lastDragScrollAt = now
        // dir multiplies the full view width, so a width of 1080 with dir -1 scrolls 1080 px back,
        // one page.
        calendarRecyclerView.smoothScrollBy(dir * calendarRecyclerView.width, 0)
    }
}
