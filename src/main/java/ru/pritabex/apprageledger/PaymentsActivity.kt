/*
 * Shows the cash flows of one of the user's active accounts as a filtered, date-sorted, paged
 * list, and lets the user complete, delete or open them for editing. onCreate wires the views, the
 * filter controls and the account picker. setupAccount then loads the accounts asynchronously and
 * calls loadFlows, which fetches non-deleted flows into rawFlows and hands off to resetAndApply.
 * applyFilters rebuilds filtered from rawFlows and the current filter fields on every pass, so
 * each control only has to change its field and call resetAndApply. The adapter gets the first
 * visibleCount entries of filtered, and the scroll listener appends further slices of that same
 * list. Swipe actions write through the repository and then reload with loadFlows.
 */
package ru.pritabex.apprageledger

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import kotlinx.coroutines.launch

import ru.pritabex.apprageledger.adapter.PaymentAdapter
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.BetweenDividerDecoration

// Экран «Платежи»: список операций выбранного счёта с фильтрами.
// Умеет: переключать счёт, фильтровать по категории и завершённости, поиск,
//   ленивая подгрузка (по 50), свайп (завершить / удалить с Snackbar-отменой),
//   редактирование по тапу.
class PaymentsActivity : AppCompatActivity(), ChangeDateFragment.OnCompleteListener {

    /**
     * Read from the launching intent in onCreate. If it is missing, the activity finishes and
     * returns before any repository call that uses its login can run.
     */
    internal lateinit var userDto: UserDto
    /**
     * Created in onCreate with this activity. Every load and status change below goes through it
     * inside lifecycleScope coroutines.
     */
    internal lateinit var repository: AppRepository

    // ── Вьюхи ──
    // Список платежей и плейсхолдер «пусто».
    internal lateinit var list: RecyclerView
    /**
     * Shown only when filtered is empty. Its text is rewritten on each applyFilters pass to match
     * the current status filter.
     */
    private lateinit var empty: TextView


    /**
     * Holds only a prefix of filtered. submitList sets the first visibleCount items and the scroll
     * listener appends more, so adapter positions equal indices in filtered.
     */
    private lateinit var adapter: PaymentAdapter

    // ── Состояние ──
    // Все счета пользователя + текущий выбранный.
    private var accounts: List<Account> = emptyList()
    /**
     * Null until the coroutine in setupAccount picks an account. loadFlows does nothing while it
     * is null, so a filter change before then only re-filters the empty rawFlows.
     */
    private var account: Account? = null

    // «Сырые» данные из репозитория (до наложения фильтров) и уже отфильтрованный список.
    private var rawFlows: List<CashFlow> = emptyList()
    /**
     * Full result of the last applyFilters pass. The adapter shows a prefix of it, and the scroll
     * listener compares against its size to tell whether unloaded entries remain.
     */
    private var filtered: List<CashFlowDto> = emptyList()

    // Сколько записей показываем (для ленивой подгрузки).
    private var visibleCount = PAGE_SIZE

    // Текущие значения фильтров (по умолчанию — «Просроченные», «Все категории», «За всё время»).
    private var filter: PayFilter = PayFilter.OVERDUE
    // Выбранная категория или null = «Все».
    internal var selectedCategory: String? = null
    /**
     * periodRange turns this, together with customFrom and customTo, into inclusive date bounds.
     */
    private var period: PeriodFilter = PeriodFilter.ALL

    // Тип платежа (доход/расход/перевод/напоминание).
    private var type: TypeFilter = TypeFilter.ALL

    // Режим повторения (регулярные/разовые).
    private var repeat: RepeatFilter = RepeatFilter.ALL

    // Произвольный период, если period == CUSTOM: по умолчанию с начала текущего месяца по сегодня.
    private var customFrom: LocalDate = LocalDate.now().withDayOfMonth(1)
    /**
     * Both custom bounds are kept when another period is chosen, but they only take effect while
     * period is CUSTOM.
     */
    private var customTo: LocalDate = LocalDate.now()

    // Флаг для диалога выбора даты: true — выбирается начало периода, иначе конец.
    private var pendingCustomFrom = false

    private companion object {
        // Сколько показывать за один раз + шаг подгрузки.
        private const val PAGE_SIZE = 50
    }

    /**
     * Order matters here. The layout must be set before any findViewById, and userDto and
     * repository must exist before setupFilters and setupAccount start coroutines that use them.
     * The adapter must be attached before the scroll listener and the swipe helper refer to it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Контент на весь экран, «чёлка» не мешает
        enableEdgeToEdge()
        setContentView(R.layout.activity_payments)

        // Отступы по краям под системные бары.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.payments_root)) { view, insets ->
            val sb = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // 12dp converted to pixels. For example, at density 2.75 this gives 33 px, added on
            // every side on top of the system bar inset.
            val pad = (12 * resources.displayMetrics.density).toInt()
            view.setPadding(sb.left + pad, sb.top + pad, sb.right + pad, sb.bottom + pad)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        // userDto обязателен — иначе экрану не на что опереться, закрываемся.
        userDto = intent.getSerializableExtra(UserDto::class.simpleName)
            .let { it as? UserDto } ?: run { finish(); return }
        repository = AppRepository(this)

        list = findViewById(R.id.payments_list)
        empty = findViewById(R.id.payments_empty)
        // Row taps are routed to edit with the tapped CashFlowDto.
        adapter = PaymentAdapter { edit(it) }
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        list.addItemDecoration(
            BetweenDividerDecoration(this, R.drawable.divider_category)
        )

        // setupFilters runs before setupAccount, so every filter field and label is in place
        // before setupAccount's coroutine triggers the first loadFlows.
        setupFilters()
        setupAccount()

        // Скролл вниз → подгружаем следующую страницу (по 50).
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can reach the tail, so upward scrolls and layout-only
                // callbacks (dy 0) are ignored.
                if (dy <= 0) return
                val lm = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val last = lm.findLastVisibleItemPosition()
                // Loads more when one of the last five loaded rows is visible and filtered still
                // has unloaded entries. For example, with 50 of 120 loaded, seeing position 45
                // appends indices 50 to 99.
                if (last >= adapter.itemCount - 5 && adapter.itemCount < filtered.size) {
                    // Clamped so the last page can be shorter. With 100 of 120 loaded,
                    // visibleCount becomes 120, not 150.
                    visibleCount = (visibleCount + PAGE_SIZE).coerceAtMost(filtered.size)
                    // The slice starts at the adapter's current count, so the appended rows follow
                    // on directly from the ones already shown.
                    adapter.appendList(filtered.subList(adapter.itemCount, visibleCount))
                }
            }
        })

        swipeActions()
    }

    // Загружаем активные счета пользователя и готовим дропдаун выбора счёта.
    private fun setupAccount() {
        // The repository calls suspend inside lifecycleScope, so the account picker is configured
        // only after the accounts arrive.
        lifecycleScope.launch {
            // Только активные счета.
            accounts = repository.getActiveAccountsByLogin(userDto.login)
            // With no active account there is nothing to list, so the screen closes.
            if (accounts.isEmpty()) {
                Toast.makeText(this@PaymentsActivity, "Нет счетов", Toast.LENGTH_SHORT).show()
                finish(); return@launch
            }
            // Последний выбранный счёт из профиля, иначе первый в списке.
            val last = repository.getProfileByLogin(userDto.login)?.lastAccGuid
            // A missing profile and a lastAccGuid that matches no active account both fall back to
            // the first account in the list.
            account = accounts.find { it.uuid == last } ?: accounts.first()

            val view = findViewById<MaterialAutoCompleteTextView>(R.id.payments_account)
            val labels = accounts.map { it.label }
            // Not focusable and with no input type, the field behaves like a button that only
            // opens the dialog.
            view.isFocusable = false
            view.inputType = InputType.TYPE_NULL
            view.setText(account?.label ?: "", false)
            view.setOnClickListener {
                // Индекс текущего счёта (дальше не используется).
                val currentIndex = accounts.indexOfFirst { it.uuid == account?.uuid }.coerceAtLeast(0)
                MaterialAlertDialogBuilder(this@PaymentsActivity, R.style.AppDialogTheme)
                    .setTitle("Счёт")
                    // Список счетов.
                    .setItems(labels.toTypedArray()) { _, which ->
                        account = accounts[which]
                        view.setText(labels[which], false)
                        // Switching account restarts paging. The chosen filters are kept, and
                        // loadFlows replaces rawFlows and reapplies them to the new account's
                        // flows.
                        visibleCount = PAGE_SIZE
                        loadFlows()
                    }

                    .show()
            }
            // Initial load for the account chosen above.
            loadFlows()
        }
    }

    // Подготовка всех дропдаунов/полей фильтров и их слушателей.
    private fun setupFilters() {
        // Главный фильтр (комбобокс) — переключает список режимов.
        val filterInput = findViewById<MaterialAutoCompleteTextView>(R.id.payments_filter)
        // The label order must match PayFilter's declaration order, because the chosen index is
        // mapped with PayFilter.values().
        val filterLabels = listOf("Просроченные", "Ближайшие", "Незавершённые", "Завершённые")
        // updateFilterToggle refreshes the collapsed header before the list is rebuilt.
        choose(filterInput, "Фильтр", filterLabels, 0) { filter = PayFilter.values()[it]; updateFilterToggle(); resetAndApply() }

        // Категория — подтягиваем актуальные из БД при открытии диалога.
        val categoryInput = findViewById<MaterialAutoCompleteTextView>(R.id.payments_category)
        categoryInput.setText("Все категории", false)
        categoryInput.isFocusable = false
        categoryInput.inputType = InputType.TYPE_NULL
        categoryInput.setOnClickListener {
            lifecycleScope.launch {
                // Categories are fetched each time the dialog opens, so names added elsewhere
                // appear without restarting the screen.
                val all = repository.getAllCategoriesSortedName(userDto.login)
                val labels = listOf("Все категории") + all.map { it.name }
                MaterialAlertDialogBuilder(this@PaymentsActivity, R.style.AppDialogTheme)
                    .setTitle("Категория")
                    // Список категорий (или «Все категории»).
                    .setItems(labels.toTypedArray()) { _, which ->
                        // В индексе 0 — «Все категории» → null.
                        selectedCategory = if (which == 0) null else labels[which]
                        // The field shows the chosen name. Filtering uses selectedCategory, which
                        // applyFilters compares to each flow's category by exact equality.
                        categoryInput.setText(labels[which], false)
                        resetAndApply()
                    }

                    .show()
            }
        }

        // Период — фиксированный список (включая «За период», который откроет свои поля).
        val periodInput = findViewById<MaterialAutoCompleteTextView>(R.id.payments_period)
        // Indices map to PeriodFilter in declaration order. Index 3 is CUSTOM, the only choice
        // that shows the date fields.
        val periodLabels = listOf("За всё время", "За год", "За месяц", "За период")
            choose(periodInput, "Период", periodLabels, 0) { which ->
            period = PeriodFilter.values()[which]
            // Если выбран произвольный период, то показываем блок с полями даты.
            findViewById<View>(R.id.payments_custom_dates).visibility =
                if (period == PeriodFilter.CUSTOM) View.VISIBLE else View.GONE
            resetAndApply()
        }

        // Поля произвольного периода + их click-листенеры.
        val fromInput = findViewById<TextInputEditText>(R.id.payments_date_from)
        val toInput = findViewById<TextInputEditText>(R.id.payments_date_to)
        // Формат день.месяц.год.
        val fmt = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        // Открываем диалог выбора даты через ChangeDateFragment.
        fromInput.setOnClickListener {
            // pendingCustomFrom records which field opened the picker. onComplete receives only
            // the date and uses this flag to decide whether it sets customFrom or customTo.
            pendingCustomFrom = true; ChangeDateFragment().apply { setSelectedDate(customFrom) }
                .show(supportFragmentManager, "payments_from")
        }
        toInput.setOnClickListener {
            pendingCustomFrom = false; ChangeDateFragment().apply { setSelectedDate(customTo) }
                .show(supportFragmentManager, "payments_to")
        }
        // Кладём стартовые значения в виде строк «дд.мм.гггг».
        fromInput.setText(customFrom.format(fmt))
        toInput.setText(customTo.format(fmt))

        // Тип платежа, режим повторения — просто статические списки.
        val typeInput = findViewById<MaterialAutoCompleteTextView>(R.id.payments_type)
        // Indices map to TypeFilter in declaration order, so any new label needs an enum entry at
        // the same position.
        val typeLabels = listOf("Все", "Поступления", "Списания", "Переводы", "С напоминанием")
        choose(typeInput, "Тип", typeLabels, 0) { type = TypeFilter.values()[it]; resetAndApply() }

        val repeatInput = findViewById<MaterialAutoCompleteTextView>(R.id.payments_repeat)
        // Indices map to RepeatFilter in declaration order: 0 ALL, 1 REGULAR, 2 ONE_TIME.
        val repeatLabels = listOf("Все", "Регулярные", "Разовые")
        choose(repeatInput, "Повтор", repeatLabels, 0) { repeat = RepeatFilter.values()[it]; resetAndApply() }

        // Поиск по описанию — тоже сразу пересчитываем.
        val searchInput = findViewById<TextView>(R.id.payments_search)
        // Each edit rebuilds the whole filtered list and resets paging. applyFilters reads the
        // field's text itself, so the watcher passes nothing on.
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { resetAndApply() }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Сворачиваемая панель фильтров. Заголовок показывает «Фильтры: <текущий> ▾» —
        // в свёрнутом виде сразу видно, какой фильтр активен.
        val toggle = findViewById<TextView>(R.id.payments_filters_toggle)
        val panel = findViewById<View>(R.id.payments_filters_panel)
        toggle.setOnClickListener {
            // The panel's visibility is the toggle's only state; no separate flag is kept.
            val show = panel.visibility != View.VISIBLE
            panel.visibility = if (show) View.VISIBLE else View.GONE
            toggle.text = if (show) "Скрыть фильтры ▴" else filterSummary()
        }
        // The initial header reflects the default OVERDUE filter.
        toggle.text = filterSummary()
    }

    // Заголовок «Фильтры: <режим> ▾» — короткое имя выбранного фильтра.
    private fun filterSummary(): String {
        // These names must stay in line with filterLabels in setupFilters, so the header reads the
        // same name the filter field shows.
        val name = when (filter) {
            PayFilter.OVERDUE -> "Просроченные"
            PayFilter.UPCOMING -> "Ближайшие"
            PayFilter.OPEN -> "Незавершённые"
            PayFilter.DONE -> "Завершённые"
        }
        return "Фильтры: $name ▾"
    }

    // Когда панель свёрнута — обновляем заголовок на актуальный режим.
    private fun updateFilterToggle() {
        val toggle = findViewById<TextView>(R.id.payments_filters_toggle)
        // While the panel is open the header shows the hide label, so it is only rewritten when
        // the panel is collapsed.
        if (findViewById<View>(R.id.payments_filters_panel).visibility != View.VISIBLE) {
            toggle.text = filterSummary()
        }
    }

    // Сбрасываем постраничный показ к началу и применяем фильтры заново.
    fun resetAndApply() {
        // Every change of filter, search text, account or data goes through here, so the list
        // always starts again from the first page.
        visibleCount = PAGE_SIZE
        applyFilters()
    }

    // Загружаем все неудалённые транзакции счёта и применяем фильтры.
    fun loadFlows() {
        // Without a selected account there is nothing to fetch, and rawFlows keeps whatever it
        // already held.
        val acc = account ?: return
        lifecycleScope.launch {
            // Soft-deleted flows are left out by this query. A swipe-deleted flow therefore
            // vanishes on this reload and comes back once undo clears its flag.
            rawFlows = repository.getAllCashFlowsByAccountIdAndIsDeleteFalse(acc.uuid)
            resetAndApply()
        }
    }

    // Хелпер дропдауна без клавиатуры — общий паттерн для любого "выбор из фиксированного списка".
    // onSelected получает индекс выбранного элемента и сам решает, что с ним делать.
    private fun choose(
        input: MaterialAutoCompleteTextView, title: String, labels: List<String>,
        initial: Int, onSelected: (Int) -> Unit
    ) {
        // Не показываем клавиатуру — выбор только из списка.
        input.isFocusable = false
        input.inputType = InputType.TYPE_NULL
        // Стартовое значение — то, что лежит под initial.
        input.setText(labels[initial], false)
        input.setOnClickListener {
            MaterialAlertDialogBuilder(this@PaymentsActivity, R.style.AppDialogTheme)
                .setTitle(title)
                // Список вариантов.
                .setItems(labels.toTypedArray()) { _, which ->
                    input.setText(labels[which], false)
                    // onSelected runs only when the user picks an item from the dialog.
                    onSelected(which)
                }

                .show()
        }
    }

    // Один проход по всем транзакциям с применением ВСЕХ активных фильтров:
    // статус + период + категория + тип + режим повторения + текстовый поиск.
    private fun applyFilters() {
        // today is read once, so the status filter and the period bounds all use the same date.
        val today = LocalDate.now()
        // Поиск урезаем пробелами по краям — удобно вводить с хвостом.
        val query = findViewById<TextInputEditText>(R.id.payments_search).text?.toString()?.trim().orEmpty()

        // Период → пара границ (или null/null = «без ограничений»).
        val (from, to) = periodRange(today)

        val result = rawFlows
            .filter { flow ->
                val date = flow.date
                // 1) Режим:
                //    OVERDUE = не завершено и дата <= сегодня; UPCOMING = не завершено и > сегодня
                //    OPEN = не завершено вообще; DONE = завершено вообще.
                when (filter) {
                    // An incomplete flow dated today counts as overdue, not upcoming. For example,
                    // with today 10.05, an open flow on 10.05 is OVERDUE and one on 11.05 is
                    // UPCOMING.
                    PayFilter.OVERDUE -> !flow.isComplete && !date.isAfter(today)
                    PayFilter.UPCOMING -> !flow.isComplete && date.isAfter(today)
                    PayFilter.OPEN -> !flow.isComplete
                    PayFilter.DONE -> flow.isComplete
                }
            }
            // 2) Категория (если выбрана, отрезаем по точному совпадению).
            .filter { selectedCategory == null || it.category == selectedCategory }
            // 3) Период по дате (если заданы границы — отрезаем вне интервала).
            .filter { from == null || (!it.date.isBefore(from) && !it.date.isAfter(to)) }
            // 4) Тип платежа (по сумме и transferId).
            .filter {
                when (type) {
                    TypeFilter.ALL -> true
                    // Положительная сумма = поступление, отрицательная = списание.
                    TypeFilter.INCOME -> it.units > 0
                    TypeFilter.EXPENSE -> it.units < 0
                    // Перевод = запись с transferId.
                    TypeFilter.TRANSFERS -> it.transferId != null
                    TypeFilter.REMINDERS -> it.remindOnDate
                }
            }
            // 5) Режим повторения (регулярные — есть uuidGroup, разовые — нет).
            .filter {
                when (repeat) {
                    RepeatFilter.ALL -> true
                    // isNullOrBlank treats an empty group id as one-time too, so REGULAR and
                    // ONE_TIME split the flows with no overlap.
                    RepeatFilter.REGULAR -> !it.uuidGroup.isNullOrBlank()
                    RepeatFilter.ONE_TIME -> it.uuidGroup.isNullOrBlank()
                }
            }
            // 6) Текстовый поиск — ищем подстроку в описании без учёта регистра.
            .filter { query.isBlank() || it.description.contains(query, ignoreCase = true) }
            // По дате по возрастанию (сначала более ранние).
            .sortedBy { it.date }

        // Mapping to DTOs comes after sorting, so filtered is in ascending date order. Flows with
        // equal dates keep their repository order because sortedBy is stable.
        filtered = result.map { it.toDto() }
        // Отдаём в адаптер только первую страницу, остальное подгрузится при скролле.
        adapter.submitList(filtered.take(visibleCount))

        // Подсказка «пусто» зависит от выбранного фильтра — чтобы было понятно, чего не хватает.
        empty.text = when (filter) {
            PayFilter.OVERDUE -> "Нет просроченных платежей"
            PayFilter.UPCOMING -> "Нет ближайших платежей"
            PayFilter.OPEN -> "Нет незавершённых платежей"
            PayFilter.DONE -> "Нет завершённых платежей"
        }
        // Visibility depends on the whole filtered list, not just the loaded page.
        empty.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
    }

    // По текущему period возвращает пару границ [from..to]. ALL = без границ ([null, null]).
    private fun periodRange(today: LocalDate): Pair<LocalDate?, LocalDate?> = when (period) {
        PeriodFilter.ALL -> null to null
        // Текущий календарный год.
        PeriodFilter.YEAR -> LocalDate.of(today.year, 1, 1) to LocalDate.of(today.year, 12, 31)
        // Текущий месяц — берём сразу его границы, длина месяца берётся автоматически.
        PeriodFilter.MONTH -> today.withDayOfMonth(1) to
                today.withDayOfMonth(today.lengthOfMonth())
        // The custom bounds are used as stored, and applyFilters treats both ends as inclusive.
        PeriodFilter.CUSTOM -> customFrom to customTo
    }

    // Колбэк от ChangeDateFragment — день был выбран. Кладём его в нужное поле и пересчитываем.
    override fun onComplete(day: Int, month: Int, year: Int) {
        // LocalDate.of takes month as 1 to 12 and throws for a date that does not exist.
        val picked = LocalDate.of(year, month, day)
        // Only the bound whose field opened the picker changes. The flag is set in the click
        // listeners in setupFilters.
        if (pendingCustomFrom) customFrom = picked else customTo = picked
        val fmt = DateTimeFormatter.ofPattern("dd.MM.yyyy")
        // Оба поля показывают «дд.мм.гггг».
        findViewById<TextInputEditText>(R.id.payments_date_from).setText(customFrom.format(fmt))
        findViewById<TextInputEditText>(R.id.payments_date_to).setText(customTo.format(fmt))
        // This recomputes even when period is not CUSTOM. In that case the new bounds have no
        // effect until CUSTOM is chosen.
        resetAndApply()
    }

    // Свайпы по строкам: вправо — пометить завершённым/вернуть из завершённых;
    // влево — удалить.
    private fun swipeActions() {
        // Кастомный ItemTouchHelper: направления 0 для перетаскивания (тут не нужно),
        // RIGHT | LEFT для свайпа в обе стороны.
        val helper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            0, ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT
        ) {
            // Drag flags are 0, so moves are never accepted.
            override fun onMove(rv: RecyclerView, vh: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // bindingAdapterPosition надёжнее adapterPosition при анимациях.
                val item = adapter.getItem(viewHolder.bindingAdapterPosition) ?: return
                val transferId = item.transferId
                if (direction == ItemTouchHelper.RIGHT) {
                    // Переключаем статус завершения. Для перевода — через setTransferCompleted.
                    lifecycleScope.launch {
                        // Transfers are updated by transferId and other flows by uuid. Either way,
                        // the new status is the inverse of the row's current isComplete.
                        if (transferId != null) repository.setTransferCompleted(transferId, !item.isComplete, LocalDateTime.now())
                        else repository.setCompleted(item.uuid, !item.isComplete, LocalDateTime.now())
                        // The swiped row is not restored by hand. Reloading rebuilds the list, and
                        // under a status filter the toggled flow drops out of it.
                        loadFlows()
                    }
                } else {
                    // Удаление с возможностью «отменить в Snackbar». Перевод удаляем через deleteTransfer.
                    lifecycleScope.launch {
                        if (transferId != null) {
                            repository.deleteTransfer(transferId)
                            loadFlows()
                            // The Snackbar is anchored on the list. Its undo restores the transfer
                            // and reloads, so the transfer reappears.
                            Snackbar.make(list, "Перевод удалён", Snackbar.LENGTH_LONG)
                                // Отмена — восстанавливаем перевод.
                                .setAction("Отменить") {
                                    lifecycleScope.launch {
                                        repository.restoreDeletedTransfer(transferId)
                                        loadFlows()
                                    }
                                }.show()
                        } else {
                            // Deletion is a flag with a timestamp. loadFlows leaves the flow out,
                            // and undo clears the same flag and reloads.
                            repository.updateDeleteStatus(item.uuid, true, LocalDateTime.now())
                            loadFlows()
                            Snackbar.make(list, "Удалён платёж", Snackbar.LENGTH_LONG)
                                .setAction("Отменить") {
                                    lifecycleScope.launch {
                                        repository.updateDeleteStatus(item.uuid, false, LocalDateTime.now())
                                        loadFlows()
                                    }
                                }.show()
                        }
                    }
                }
            }
        })
        // Прицепляем именно к нашему списку — пальцем свайпать строки платежей.
        helper.attachToRecyclerView(list)
    }

    // Тап по строке → открываем соответствующий экран в режиме редактирования.
    fun edit(item: CashFlowDto) {
        // The check on transferId comes first, so a transfer opens the transfer screen even if it
        // also has a uuidGroup. Only non-transfers are split by uuidGroup.
        val target = when {
            // Перевод → TransferActivity с extra transferId.
            item.transferId != null -> Intent(this, TransferActivity::class.java)
                .also { intent ->
                    intent.putExtra("extra_transfer_id", item.transferId)
                    intent.putExtra("extra_series_id", item.uuidGroup)
                    // selectedDate carries the row's LocalDate as a Serializable extra.
                    intent.putExtra("selectedDate", item.date) }
            // Разовая транзакция → CashFlowActivity.
            item.uuidGroup.isNullOrBlank() -> Intent(this, CashFlowActivity::class.java)
            // Регулярная (есть group) → CashFlowRepeatActivity.
            else -> Intent(this, CashFlowRepeatActivity::class.java)
        }
        // Every target gets the user under the simple class name key, the same key onCreate reads
        // for this screen.
        target.putExtra(UserDto::class.simpleName, userDto)
        // DTO кладём только для НЕ-переводов.
        if (item.transferId == null) target.putExtra(CashFlowDto::class.simpleName, item)
        // Кнопку ставим «Изменить» — пользователь меняет существующую запись.
        target.putExtra("buttonName", resources.getString(R.string.change))
        startActivity(target)
    }

    // ── Enums режимов ──
    private enum class PayFilter { OVERDUE, UPCOMING, OPEN, DONE }
    /**
     * Each enum's order matches its label list in setupFilters, because choices are mapped with
     * values()[index].
     */
    private enum class PeriodFilter { ALL, YEAR, MONTH, CUSTOM }
    private enum class TypeFilter { ALL, INCOME, EXPENSE, TRANSFERS, REMINDERS }
    private enum class RepeatFilter { ALL, REGULAR, ONE_TIME }
}
