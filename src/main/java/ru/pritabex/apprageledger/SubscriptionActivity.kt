/*
 * Shows the FREE and PLUS plans in a list and lets the user open a dialog for each plan with its
 * price and benefits. The dialog lets a creator-flagged user switch plans through AppRepository.
 * The starting intent must carry a serialized UserDto. userDto, creatorAccess and yearly are
 * shared state read by the adapter and the dialogs, and a server entitlement sync can replace them
 * after launch. A successful plan change sets an activity result that holds the new plan name and
 * its expiry.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.switchmaterial.SwitchMaterial
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.SubscriptionAdapter
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.formatInt
import ru.pritabex.apprageledger.utils.showToast
import ru.pritabex.apprageledger.utils.styleAppDialog

class SubscriptionActivity : AppCompatActivity() {
    private lateinit var repository: AppRepository
    private lateinit var userDto: UserDto

    private lateinit var adapter: SubscriptionAdapter
    private var creatorAccess = false
    private var yearly = false
    private lateinit var plans: List<SubscriptionType>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_subscription)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.subscription_root)) { view, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Turns 16dp into pixels, so a density of 2.0 adds 32px on top of each system-bar
            // inset.
            val padding = (16 * resources.displayMetrics.density).toInt()
            view.setPadding(bars.left + padding, bars.top + padding, bars.right + padding, bars.bottom + padding)
            insets
        }

        // The extra is looked up by UserDto's simple class name. If it is missing, the activity
        // finishes and returns before any other lateinit field is set.
        userDto = IntentCompat.getSerializableExtra(intent, UserDto::class.simpleName, UserDto::class.java)
            ?: run { finish(); return }
        repository = AppRepository(this)

        val prefs = getSharedPreferences("subscription_access", MODE_PRIVATE)
        creatorAccess = userDto.isCreator
        // The yearly toggle is stored per login, so each account keeps its own choice. It defaults
        // to false.
        yearly = prefs.getBoolean("yearly_${userDto.login}", false)
        plans = listOf(SubscriptionType.FREE, SubscriptionType.PLUS)
        // Tapping a plan in the adapter opens its dialog through showPlanDialog.
        adapter = SubscriptionAdapter(::showPlanDialog)
        findViewById<RecyclerView>(R.id.subscription_list).apply {
            layoutManager = LinearLayoutManager(this@SubscriptionActivity)
            adapter = this@SubscriptionActivity.adapter
        }
        // The first render uses the locally known subscription and does not wait for the server.
        adapter.submit(plans, selectedPlan(), yearly)
        // Sync the local user with the server entitlement and refresh the list
        lifecycleScope.launch {
            val response = repository.getEntitlement()
            // If the request fails, nothing happens, and the list keeps the local state.
            if (response.isSuccess) {
                val entitlement = response.getOrThrow()
                val user = repository.applyEntitlement(userDto.login, entitlement)
                // If applyEntitlement returns null, userDto and creatorAccess stay as they were.
                if (user != null) {
                    userDto = user.toDto()
                    creatorAccess = userDto.isCreator
                    adapter.submit(plans, selectedPlan(), yearly)
                }
            }
        }

        findViewById<SwitchMaterial>(R.id.subscription_yearly).apply {
            isChecked = yearly
            // Each change is saved at once and only tells the adapter to redraw prices. No server
            // call is made.
            setOnCheckedChangeListener { _, checked ->
                yearly = checked
                getSharedPreferences("subscription_access", MODE_PRIVATE)
                    .edit().putBoolean("yearly_${userDto.login}", checked).apply()
                adapter.setYearly(checked)
            }
        }
    }

    /**
     * Always read from the current userDto, so it follows any entitlement refresh.
     */
    private fun selectedPlan(): SubscriptionType = userDto.subscription

    private fun showPlanDialog(plan: SubscriptionType) {
        val isSelected = plan == selectedPlan()
        val builder = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle(plan.displayName)
            .setMessage(benefits(plan))
            .setNegativeButton(R.string.cancel, null)
        // There are three positive-button cases. The current plan gets a button with no action.
        // Non-creators get a button that only shows a toast. Creators get a button that applies
        // the plan.
        if (isSelected) {
            builder.setPositiveButton(R.string.subscription_current, null)
        } else if (!creatorAccess) {
            builder.setPositiveButton(R.string.subscription_unavailable) { _, _ ->
                showToast(this, getString(R.string.subscription_change_unavailable))
            }
        } else {
            builder.setPositiveButton(R.string.subscription_choose) { _, _ ->
                applyPlan(plan)
            }
        }
        builder.create().apply {
            show()
            styleAppDialog(this)
        }
    }

    private fun applyPlan(plan: SubscriptionType) {
        // Applies the same creator rule as the dialog, so a call from elsewhere cannot change a
        // plan without creator access.
        if (!creatorAccess && plan != userDto.subscription) {
            showToast(this, getString(R.string.subscription_change_unavailable))
            return
        }
        lifecycleScope.launch {
            val response = repository.changeSubscription(plan)
            if (response.isSuccess) {
                val entitlement = response.getOrThrow()
                val user = repository.applyEntitlement(userDto.login, entitlement)
                if (user != null) {
                    userDto = user.toDto()
                    adapter.setSelected(plan)
                    // Lets the caller read the new plan name and the expiry string, which may be
                    // null.
                    setResult(
                        RESULT_OK,
                        Intent()
                            .putExtra(EXTRA_SUBSCRIPTION, plan.name)
                            .putExtra(EXTRA_SUBSCRIPTION_UNTIL, userDto.subscriptionUntil?.toString())
                    )
                    showToast(this@SubscriptionActivity, getString(R.string.subscription_changed))
                }
            }
            // Runs apart from the success branch. On failure it shows the exception message, or a
            // fallback string when the message is null.
            response.exceptionOrNull()?.let { error ->
                showToast(this@SubscriptionActivity, error.message ?: getString(R.string.subscription_change_failed))
            }
        }
    }

    /**
     * Builds the dialog text in a fixed order: the price line, then one bullet per feature, then
     * one line for each limit. A null account or recurring limit prints a fixed "unlimited"
     * phrase.
     */
    private fun benefits(plan: SubscriptionType): String = buildString {
        append(priceLabel(plan)).append("\n\n")
        plan.features.forEach { append("• ").append(it).append('\n') }
        append("\nЦели: ").append(goalText(plan))
        append("\nСчетов: ").append(plan.accountLimit ?: "без ограничений")
        append("\nРегулярных операций: ").append(plan.recurringLimit ?: "без ограничений")
        append("\nУведомления: ").append(notificationText(plan))
        append("\nКатегории: ").append(categoryText(plan))
        append("\nЧелленджи: ").append(trainerText(plan))
        append("\nГарантии: ").append(if (plan == SubscriptionType.PLUS) "доступны" else "с подпиской PLUS")
        append("\nПодписки на сервисы: ").append(if (plan == SubscriptionType.PLUS) "доступны" else "с подпиской PLUS")
    }

    private fun goalText(plan: SubscriptionType): String = when (plan) {
        SubscriptionType.FREE -> "1"
        SubscriptionType.PLUS -> "∞"
    }

    private fun trainerText(plan: SubscriptionType): String = when (plan) {
        SubscriptionType.FREE -> "«Копейка рубль бережёт»"
        SubscriptionType.PLUS -> "все челленджи"
    }

    private fun categoryText(plan: SubscriptionType): String = when (plan) {
        SubscriptionType.FREE -> "8 категорий, RU"
        SubscriptionType.PLUS -> "17 базовых + свои, полный CRUD"
    }

    private fun notificationText(plan: SubscriptionType): String = when (plan) {
        SubscriptionType.FREE -> "2 в день"
        SubscriptionType.PLUS -> "полное управление"
    }

    /**
     * Branch order matters here. FREE comes first, and a lifetime plan wins over yearly pricing.
     * The annual label is used only when yearly is on and annualPrice is set; otherwise it falls
     * back to the monthly price, then to a dash. For example, with yearly on and annualPrice
     * 1990.5, toInt gives 1990, which formatInt formats into the per-year label.
     */
    private fun priceLabel(plan: SubscriptionType): String = when {
        plan == SubscriptionType.FREE -> "0 ₽"
        plan.isLifetime -> plan.price?.let { "${it.toInt().formatInt} ₽ разово" } ?: "Бессрочно"
        yearly && plan.annualPrice != null -> "${plan.annualPrice.toInt().formatInt} ₽ / год"
        plan.price != null -> "${plan.price.toInt().formatInt} ₽ / мес"
        else -> "—"
    }

    companion object {
        /**
         * Result-intent keys. EXTRA_SUBSCRIPTION holds the enum name, and EXTRA_SUBSCRIPTION_UNTIL
         * holds the string form of subscriptionUntil.
         */
        const val EXTRA_SUBSCRIPTION = "extra_subscription"
        const val EXTRA_SUBSCRIPTION_UNTIL = "extra_subscription_until"
    }
}
