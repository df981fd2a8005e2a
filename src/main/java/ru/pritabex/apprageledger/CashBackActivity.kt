/*
 * Shows and edits a user's cashback categories, per bank, in a list, and holds a monthly reminder
 * switch for them. onCreate reads the user from the intent, wires the list, swipe gestures,
 * reminder card and add button, then calls load(). load() is the single refresh path: it re-reads
 * the subscription, seeds defaults, fetches categories and swaps the list against the empty label.
 * Every edit, delete, undo and toggle calls load() again when it finishes. In read-only mode the
 * tap, swipe, add and reminder controls are left out, so notificationsViewModel is never set.
 */
package ru.pritabex.apprageledger

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.itheima.wheelpicker.WheelPicker
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.adapter.CashbackAdapter
import ru.pritabex.apprageledger.constants.BankIcons
import ru.pritabex.apprageledger.constants.BankInfo
import ru.pritabex.apprageledger.constants.Banks
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.CashbackCategory
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.BetweenDividerDecoration
import ru.pritabex.apprageledger.utils.styleAppDialog
import ru.pritabex.apprageledger.viewmodel.NotificationsViewModel

class CashBackActivity : AppCompatActivity() {

    /**
     * Created in onCreate after the intent check; all category reads and writes go through it.
     */
    internal lateinit var repository: AppRepository
    /**
     * Assigned only when the screen is editable; reading it in read-only mode would throw because
     * it was never initialized.
     */
    internal lateinit var notificationsViewModel: NotificationsViewModel
    private lateinit var adapter: CashbackAdapter
    internal lateinit var userDto: UserDto
    /**
     * Gates delete, add, the item limit and reminder changes; load() replaces it with the stored
     * value on each refresh.
     */
    internal lateinit var subscription: SubscriptionType
    internal lateinit var list: RecyclerView
    private lateinit var empty: TextView
    /**
     * Taken from EXTRA_READ_ONLY; when true, no tap, swipe, add or reminder control is active.
     */
    private var readOnly: Boolean = false

    companion object {
        const val EXTRA_READ_ONLY = "extra_cashback_read_only"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_cash_back)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.cashback_root)) { v, insets ->
            val b = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Adds 16dp on top of the system bar insets, e.g. at density 2.75 that is 44 px more
            // on each side.
            val p = (16 * resources.displayMetrics.density).toInt()
            v.setPadding(b.left + p, b.top + p, b.right + p, b.bottom + p)
            insets
        }

        // Without a UserDto extra the activity finishes and returns early, so no lateinit field
        // below is ever touched.
        userDto = (intent.getSerializableExtra(
            UserDto::class.simpleName
        ) as? UserDto) ?: run { finish(); return }
        repository = AppRepository(this)
        readOnly = intent.getBooleanExtra(EXTRA_READ_ONLY, false)
        // Initial value; load() re-reads the subscription from the repository.
        subscription = userDto.subscription

        list = findViewById(R.id.cashback_list)
        empty = findViewById(R.id.cashback_empty)

        // Taps only open the editor when editable; a bankKey not found in Banks still gets a
        // BankInfo built from the row's own key and name.
        adapter = CashbackAdapter({ item ->
            if (!readOnly) {
                val bank = Banks.byKey(item.bankKey) ?: BankInfo(item.bankKey, item.bankName)
                showEditor(bank, item)
            }
        })
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.addItemDecoration(
            BetweenDividerDecoration(this, R.drawable.divider_category)
        )

        if (!readOnly) {
            // Swipe: right = toggle active, left = delete (Snackbar undo).
            val touch = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
                0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            ) {
                override fun onMove(
                    rv: RecyclerView, vh: RecyclerView.ViewHolder, t: RecyclerView.ViewHolder
                ) = false

                override fun onSwiped(vh: RecyclerView.ViewHolder, direction: Int) {
                    // The position can be NO_POSITION while the list is changing, so the swipe is
                    // ignored then.
                    val pos = vh.bindingAdapterPosition
                    if (pos == RecyclerView.NO_POSITION) return
                    val item = adapter.getItem(pos)
                    // Any direction other than LEFT flips isActive; this path does not check
                    // canCrudCashback.
                    if (direction != ItemTouchHelper.LEFT) {
                        lifecycleScope.launch {
                            repository.setCashbackCategoryActive(
                                item.id,
                                userDto.login,
                                !item.isActive
                            )
                            load()
                        }
                    } else {
                        if (!subscription.canCrudCashback) {
                            // Rebinding the row brings the swiped-away view back, since the item
                            // stays in the data.
                            adapter.notifyItemChanged(pos)
                            toastLocked()
                            return
                        }
                        lifecycleScope.launch {
                            repository.deleteCashbackCategory(item.id, userDto.login)
                            load()
                            // The item captured before deletion supplies both the message text and
                            // the id that undo restores.
                            Snackbar.make(list, "Удалена категория ${item.category}", Snackbar.LENGTH_LONG)
                                .setAction("Отменить") {
                                    lifecycleScope.launch {
                                        repository.restoreCashbackCategory(item.id, userDto.login)
                                        load()
                                    }
                                }.show()
                        }
                    }
                }
            })
            touch.attachToRecyclerView(list)
        }

        // Monthly reminder card.
        val reminderCard = findViewById<View>(R.id.cashback_notification_card)
        if (readOnly) {
            reminderCard.visibility = View.GONE
        } else {
            notificationsViewModel = ViewModelProvider(this)[NotificationsViewModel::class.java]
            val swReminder = findViewById<SwitchMaterial>(R.id.cashback_reminder_enabled)
            val tvReminderTime = findViewById<TextView>(R.id.cashback_reminder_time)
            notificationsViewModel.load(userDto.login)
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    notificationsViewModel.state.collect { s ->
                        swReminder.setOnCheckedChangeListener(null)
                        swReminder.isChecked = s.cashbackEnabled
                        swReminder.isEnabled = s.enabled
                        swReminder.alpha = if (s.enabled) 1f else 0.5f
                        // Example: day 5, hour 9 gives "...5-го в 09:00".
                        tvReminderTime.text = "Раз в месяц, %d-го в %02d:00".format(s.cashbackDay, s.cashbackHour)
                        tvReminderTime.isEnabled = s.enabled && s.cashbackEnabled
                        tvReminderTime.alpha = if (tvReminderTime.isEnabled) 1f else 0.5f
                        swReminder.setOnCheckedChangeListener { _, isChecked ->
                            if (!subscription.canManageNotifications) {
                                // The listener is removed again so that undoing the toggle to
                                // !isChecked does not re-enter this handler.
                                swReminder.setOnCheckedChangeListener(null)
                                swReminder.isChecked = !isChecked
                                swReminder.setOnCheckedChangeListener { _, ic ->
                                    notificationsViewModel.setCashbackEnabled(ic)
                                }
                                toastLocked(); return@setOnCheckedChangeListener
                            }
                            notificationsViewModel.setCashbackEnabled(isChecked)
                        }
                        // The handler is set again on every emission, so it always reads the
                        // newest state s; the checks run as master switch, then subscription, then
                        // the cashback toggle.
                        tvReminderTime.setOnClickListener {
                            if (!s.enabled) return@setOnClickListener
                            if (!subscription.canManageNotifications) { toastLocked(); return@setOnClickListener }
                            if (!s.cashbackEnabled) return@setOnClickListener
                            showCashbackTimePicker(s.cashbackDay, s.cashbackHour)
                        }
                    }
                }
            }
        }

        findViewById<View>(R.id.cashback_add).visibility = if (readOnly) View.GONE else View.VISIBLE
        findViewById<View>(R.id.cashback_add).setOnClickListener {
            if (!subscription.canCrudCashback) { toastLocked(); return@setOnClickListener }
            // A null limit means no cap; with limit 3 and three rows already shown, adding is
            // refused.
            val limit = subscription.cashbackLimit
            if (limit != null && adapter.itemCount >= limit) { toastLocked(); return@setOnClickListener }
            showBankPicker { bank -> showEditor(bank, null) }
        }

        load()
    }

    /**
     * Each call starts its own coroutine; the subscription is refreshed before the list, so checks
     * made after the load use the stored value, or the intent's value if the user is not found.
     */
    internal fun load() {
        lifecycleScope.launch {
            subscription = repository.getUserByLogin(userDto.login)?.subscription
                ?: userDto.subscription
            if (!readOnly) {
                // Seed the default cashback categories in editable mode.
                repository.ensureCashbackDefaults(userDto.login)
            }
            val data = repository.getCashbackCategories(userDto.login)
            // The empty label and the list are shown in turn, never together.
            adapter.submit(data)
            empty.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE
            list.visibility = if (data.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * Builds a scrollable column of every bank in Banks.ALL, fixed at 420dp high; picking a row
     * closes the dialog and passes that bank to onSelected.
     */
    private fun showBankPicker(onSelected: (BankInfo) -> Unit) {
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(8), dp(4), dp(8), dp(8))
        }
        val scroll = ScrollView(this).apply {
            addView(content)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(420)
            )
        }
        // Captured by the row click listeners before it is assigned; rows can only be clicked once
        // the dialog is shown, and by then it holds the dialog.
        var dlg: AlertDialog? = null
        for (bank in Banks.ALL) {
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(12), dp(8), dp(12), dp(8))
                isClickable = true
                val tv = TypedValue()
                context.theme.resolveAttribute(
                    android.R.attr.selectableItemBackground, tv, true
                )
                // resourceId is 0 when the attribute does not resolve to a resource, and then no
                // ripple background is set.
                if (tv.resourceId != 0) setBackgroundResource(tv.resourceId)
            }
            val icon = ImageView(this).apply {
                layoutParams = LinearLayout.LayoutParams(dp(40), dp(40))
                scaleType = ImageView.ScaleType.FIT_CENTER
                BankIcons.apply(this, bank.key)
            }
            val name = TextView(this).apply {
                text = bank.name
                textSize = 17f
                setTextColor(getColor(R.color.purple))
                setPadding(dp(12), 0, 0, 0)
            }
            row.addView(icon)
            row.addView(name)
            row.setOnClickListener { dlg?.dismiss(); onSelected(bank) }
            content.addView(row)
        }
        dlg = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setTitle("Выберите банк")
            .setView(scroll)
            .create()
        dlg.show()
        dlg?.styleAppDialog()
    }

    /**
     * Opens the add dialog when existing is null, or the edit dialog for that row, prefilled. The
     * id is kept, so saving updates the same entry.
     */
    private fun showEditor(bank: BankInfo, existing: CashbackCategory?) {
        val view = layoutInflater.inflate(R.layout.dialog_cashback_edit, null)
        val icon = view.findViewById<ImageView>(R.id.cashback_edit_icon)
        val nameView = view.findViewById<TextView>(R.id.cashback_edit_bank)
        val catEdit = view.findViewById<TextInputEditText>(R.id.cashback_edit_category)
        val pctEdit = view.findViewById<TextInputEditText>(R.id.cashback_edit_percent)
        val catLayout = view.findViewById<TextInputLayout>(R.id.cashback_edit_category_layout)
        val pctLayout = view.findViewById<TextInputLayout>(R.id.cashback_edit_percent_layout)

        // Changing the bank through the icon replaces currentBank, and that bank is the one saved.
        var currentBank = bank
        fun renderBank() {
            BankIcons.apply(icon, currentBank.key)
            nameView.text = currentBank.name
        }
        renderBank()
        icon.isClickable = true
        icon.setOnClickListener {
            showBankPicker { chosen -> currentBank = chosen; renderBank() }
        }

        catEdit.setText(existing?.category ?: "")
        pctEdit.setText(
            existing?.let {
                val v = it.percent
                // Whole percents show with no decimals, and others use a comma: 5.0 gives "5", 1.5
                // gives "1,5".
                if (v % 1.0 == 0.0) v.toInt().toString() else v.toString().replace('.', ',')
            } ?: ""
        )

        lateinit var dlg: AlertDialog
        dlg = MaterialAlertDialogBuilder(this, R.style.AppDialogTheme)
            .setView(view)
            .setPositiveButton("Сохранить", null)
            .create()
        // Buttons only exist once the dialog is shown, which is why they are styled and hooked
        // here.
        dlg.setOnShowListener {
            dlg.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                visibility = View.VISIBLE
                setTextColor(getColor(R.color.purple))
                textSize = 16f
                isAllCaps = false
            }
            dlg.getButton(AlertDialog.BUTTON_NEGATIVE)?.apply {
                visibility = View.VISIBLE
                setTextColor(getColor(R.color.grey))
                textSize = 16f
                isAllCaps = false
            }
            dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val category = catEdit.text?.toString()?.trim().orEmpty()
                val pct = pctEdit.text?.toString()?.trim()
                    ?.replace(',', '.')?.toDoubleOrNull()
                // Old errors are cleared first so that only the first failing field is flagged.
                catLayout.error = null; pctLayout.error = null
                when {
                    category.isEmpty() -> catLayout.error = "Введите категорию"
                    pct == null -> pctLayout.error = "Введите процент"
                    // The range is inclusive: 0 and 100 pass, 100.5 fails.
                    pct !in 0.0..100.0 -> pctLayout.error = "От 0 до 100"
                    else -> lifecycleScope.launch {
                        // Main.immediate runs this at once, so a second tap finds the button off.
                        it.isEnabled = false
                        repository.saveCashbackCategory(
                            CashbackCategory(
                                id = existing?.id ?: 0L,
                                userLogin = userDto.login,
                                bankKey = currentBank.key,
                                bankName = currentBank.name,
                                category = category,
                                percent = pct
                            )
                        )
                        // The dialog closes only after the save finishes, then the list reloads.
                        dlg.dismiss()
                        load()
                    }
                }
            }
        }
        dlg.show()
        dlg.styleAppDialog()
    }

    /** Monthly day/hour wheel picker for the cashback reminder. */
    internal fun showCashbackTimePicker(currentDay: Int, currentHour: Int) {
        val v = layoutInflater.inflate(R.layout.dialog_cashback_monthly, null)
        val day = v.findViewById<WheelPicker>(R.id.cashback_day_picker)
        val hour = v.findViewById<WheelPicker>(R.id.cashback_hour_picker)
        day.setData((1..31).map { it.toString() })
        // Wheel positions 0..30 stand for days 1..31; an out-of-range currentDay such as 0 or 40
        // is clamped to day 1 or 31.
        day.setSelectedItemPosition((currentDay - 1).coerceIn(0, 30))
        hour.setData((0..23).map { "%02d".format(it) })
        // The hour wheel's position is the hour itself, 0..23.
        hour.setSelectedItemPosition(currentHour.coerceIn(0, 23))
        val dlg = MaterialAlertDialogBuilder(this, R.style.AccountDialogTheme)
            .setView(v).create()
        dlg.show()
        // The window is changed after show(): a clear background, and width 90% of the screen,
        // e.g. 972 px on a 1080 px display.
        dlg.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dlg.window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.9f).toInt(),
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )
        v.findViewById<TextView>(R.id.cashback_btn_cancel).setOnClickListener { dlg.dismiss() }
        v.findViewById<TextView>(R.id.cashback_btn_choose).setOnClickListener {
            // Adding 1 turns the day wheel position back into a day number, e.g. position 4
            // becomes day 5.
            notificationsViewModel.setCashbackTime(
                day.currentItemPosition + 1,
                hour.currentItemPosition,
                0
            )
            dlg.dismiss()
        }
    }

    /**
     * One message is shown for every control refused by the subscription or the item limit.
     */
    internal fun toastLocked() {
        Toast.makeText(this, "Доступно с подпиской", Toast.LENGTH_SHORT).show()
    }

    /**
     * Turns dp into pixels, cutting off the fraction: dp(8) at density 2.75 gives 22.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}
