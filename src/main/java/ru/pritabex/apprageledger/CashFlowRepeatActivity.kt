/*
 * Shows one occurrence of a repeating cash-flow series and lets the user save it, edit or delete
 * the whole series, or edit or delete the series from the chosen date onward. onCreate reads the
 * user, the occurrence and the button label from the launching Intent. It then loads the series
 * metadata in a coroutine and wires every button. The series buttons reuse cashFlowDto and
 * metadataRepeatDto, and the date picked in ChangeDateFragment comes back through onComplete,
 * which rewrites cashFlowDto.date. Saving and both delete actions end in openCalendar, which opens
 * CalendarActivity and closes this screen.
 */
package ru.pritabex.apprageledger

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.time.LocalDate
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.constants.CategoryIcons
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.dto.EditRepeatDto
import ru.pritabex.apprageledger.model.dto.MetadataRepeatDto
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.utils.AmountCalculator
import ru.pritabex.apprageledger.utils.formatDate
import ru.pritabex.apprageledger.utils.getCategory
import ru.pritabex.apprageledger.utils.hideKeyBoard
import ru.pritabex.apprageledger.utils.isFilled
import ru.pritabex.apprageledger.utils.showToast
import ru.pritabex.apprageledger.viewmodel.CashFlowRepeatViewModel

class CashFlowRepeatActivity : AppCompatActivity(), ChangeDateFragment.OnCompleteListener {

    /**
     * Filled from the Intent extra keyed by the class simple name; the non-null assertion in
     * onCreate throws if the caller omitted it.
     */
    lateinit var userDto: UserDto
    /**
     * The occurrence being shown; onComplete and the save handler change it in place, so later
     * series actions see the edited date and values.
     */
    lateinit var cashFlowDto: CashFlowDto
    lateinit var viewModel: CashFlowRepeatViewModel
    /**
     * Stays null until the background load finds the series metadata; the series handlers check it
     * before starting CashFlowActivity.
     */
    private var metadataRepeatDto: MetadataRepeatDto? = null
    private lateinit var buttonSelectedDate: Button
    private lateinit var butDeleteFromDate: Button
    private lateinit var butEditFromDate: Button

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContentView(R.layout.activity_cash_flow_repeat)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.cash_flow_repeat)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Scoped to this activity, so the same view model instance serves every coroutine launched
        // below.
        viewModel = ViewModelProvider(this)[CashFlowRepeatViewModel::class.java]

        val savesAllRepeat = findViewById<Button>(R.id.edit_all)
        val deleteAllRepeat = findViewById<Button>(R.id.delete_all)

        //кнопки для редактирования/удаления
        butEditFromDate = findViewById(R.id.edit_from_date)
        butDeleteFromDate = findViewById(R.id.delete_from_date)

        //пока метадата не подгрузилась
        savesAllRepeat.isEnabled = false
        butEditFromDate.isEnabled = false

        val saveCashFlowRepeatButton = findViewById<Button>(R.id.deposit_button_repeat)
        val plusOrMinusRepeat = findViewById<ImageButton>(R.id.plus_or_minus_repeat)
        var amountRepeat = findViewById<EditText>(R.id.amount_repeat)
        // Attached before any text is set, so the amount field is under AmountCalculator control
        // from the start; onDestroy calls dismiss.
        AmountCalculator.attach(amountRepeat)
        var descriptionRepeat = findViewById<EditText>(R.id.description_repeat)

        val nameButton = IntentCompat.getSerializableExtra(intent, "buttonName", String::class.java)!!
        saveCashFlowRepeatButton.text = nameButton

        userDto = IntentCompat.getSerializableExtra(intent, UserDto::class.simpleName, UserDto::class.java)!!
        cashFlowDto = IntentCompat.getSerializableExtra(intent, CashFlowDto::class.simpleName, CashFlowDto::class.java)!!

        // Задаём текст для кнопок:
        butDeleteFromDate.text = getString(R.string.delete_from_date, formatDate(cashFlowDto.date))
        butEditFromDate.text = getString(R.string.edit_from_date, formatDate(cashFlowDto.date))

        //устанавливается значение та дату, на которую нажали в календаре
        buttonSelectedDate = findViewById(R.id.but_date_cash_flow_repeat)
        buttonSelectedDate.text = formatDate(cashFlowDto.date)

        // Picks the category icon: a stored path for the user's category wins, otherwise the sign
        // of units decides, e.g. units 500 gives CAT_INCOME, -500 gives CAT_EXPENSE and 0 gives
        // CAT_MONEY.
        lifecycleScope.launch {
            val resId = viewModel.getCategoryIconPath(userDto.login, cashFlowDto.category)
                ?: if (cashFlowDto.units > 0)
                    "CAT_INCOME"
                else if (cashFlowDto.units < 0)
                    "CAT_EXPENSE"
                else
                    "CAT_MONEY"
            CategoryIcons.apply(findViewById<ImageView>(R.id.cash_flow_category_icon_repeat), resId)
        }

        //устанавливаем сумму cashFlowDto?.units
        if (cashFlowDto.units != 0) {
            amountRepeat.setText(cashFlowDto.units.toString())
        }
        //устанавливаем описание финансового потока
        cashFlowDto.description?.let { descriptionRepeat.setText(it) }

        // ставим курсор в конец поля:
        amountRepeat.setSelection(amountRepeat.text.length)

        // Подгружаем метадату серии в фоне
        lifecycleScope.launch {
            val amountView = findViewById<TextView>(R.id.remains_amount)
            val countView = findViewById<TextView>(R.id.remains_count)
            val uuidGroup = cashFlowDto.uuidGroup
            // Without a group id the entry is not part of a series, so the screen closes before
            // any metadata request.
            if (uuidGroup == null) {
                showToast(this@CashFlowRepeatActivity, "Это не повторяющаяся операция")
                finish(); return@launch
            }
            // 1) Загружаем мету серии
            viewModel.loadMetadataRepeat(uuidGroup)
            // 2) Берём из LiveData уже обновлённое значение, кидаем в серию метадата над которой работаем
            (viewModel.metadataRepeat.value
                ?.let { dto ->
                    metadataRepeatDto = dto
                    // 3) разблокируем кнопки
                    savesAllRepeat.isEnabled = true
                    butEditFromDate.isEnabled = true
                    // Remaining-amount and remaining-count views are shown only for limited
                    // series; the count text falls back to the occurrence date when the series has
                    // no end date.
                    if (dto.isLimit) {
                        val info = viewModel.loadRemainsInfo(dto.uuid, cashFlowDto.date, userDto)
                        amountView.visibility = View.VISIBLE
                        countView.visibility = View.VISIBLE
                        amountView.text = getString(R.string.remains_amount, info.formattedAmount)
                        countView.text = getString(
                            R.string.remains_count,
                            info.countText,
                            formatDate(dto.dateEnd ?: cashFlowDto.date)
                        )
                    }
                } ?: showToast(this@CashFlowRepeatActivity, "Метаданные серии не найдены")).apply { return@launch }
        }

        // при любом изменении EditText — показываем кнопку
        amountRepeat.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Any edit, including the initial setText, shows the sign toggle; failed amount
            // validation hides it again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                plusOrMinusRepeat.visibility = View.VISIBLE
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        //обработчик нажатия на кнопку, чтоб попасть в календарь для смены даты
        findViewById<Button>(R.id.but_date_cash_flow_repeat).setOnClickListener {
            val changeDateFragment = ChangeDateFragment()
            // Передаём текущую дату во фрагмент — именно для неё он будет подсвечивать день
            changeDateFragment.setSelectedDate(cashFlowDto.date)
            changeDateFragment.show(supportFragmentManager, "changeDate")
        }

        //Обработчик нажатия на кнопки - "+" и "-" (помогает изменить операцию с прихода на расход)
        //далее идёт проверка, чтоб пользователь не ввёл более одного плюса или минуса
        plusOrMinusRepeat.setOnClickListener {
            // The toggle flips the sign once per tap: "-150" loses its leading minus and becomes
            // "150", "150" becomes "-150", and text that is not a positive integer, such as "0" or
            // "12+3", is left unchanged.
            if (amountRepeat.text.isNullOrEmpty()) return@setOnClickListener
            when {
                amountRepeat.text.startsWith("-") -> {
                    amountRepeat.text.delete(0, 1)
                }

                else -> {
                    val value = amountRepeat.text.toString().toIntOrNull() ?: 0
                    if (value > 0) {
                        amountRepeat.text.insert(0, "-")
                    }
                }
            }
        }

        //обработчик нажатия на единственную кнопку на экране
        saveCashFlowRepeatButton.setOnClickListener {
            hideKeyBoard(window)

            // The field is looked up again, then any arithmetic expression in it is replaced by
            // its result, so the integer parse below sees the computed value.
            amountRepeat = findViewById<EditText>(R.id.amount_repeat)
            // если в поле введено выражение — вычисляем его
            AmountCalculator.evaluateIfExpression(amountRepeat)
            descriptionRepeat = findViewById<EditText>(R.id.description_repeat)

            //проверка на пустое значение или нулевое
            val amount = amountRepeat.text.toString().toIntOrNull()
            val isDescriptionFilled = isFilled(descriptionRepeat.text.toString())

            // сумма задана, а описание заполнено или это приход
            if (amount != null && amount != 0 && (isDescriptionFilled || amount > 0) && descriptionRepeat.text.length <= 100) {
                // для прихода без описания подставляем описание по умолчанию
                if (!isDescriptionFilled) {
                    descriptionRepeat.setText("Накопления")
                }
                // Units, description and category are written into the shared cashFlowDto before
                // saving; getCategory gets both the old category and the new amount.
                cashFlowDto.units = amount
                cashFlowDto.description = descriptionRepeat.text.toString()
                cashFlowDto.category = getCategory(cashFlowDto.category, amount)

                //существует отдельно функция сохранения, так как приходится сохранять из двух кнопок, не только из основной activity
                saveAndExit(cashFlowDto)
                return@setOnClickListener
            }

            // валидация
            if (amount == null || amount == 0) {
                plusOrMinusRepeat.visibility = View.INVISIBLE
                amountRepeat.error = "Введите сумму"
            }
            if (descriptionRepeat.text.isBlank()) {
                descriptionRepeat.error = "Введите описание"
                return@setOnClickListener
            }
            if (descriptionRepeat.text.length > 100) {
                descriptionRepeat.error = "Описание не более 100 символов"
            }
        }

        //перезапись повторяющихся операций
        savesAllRepeat.setOnClickListener {
            // Copied to a local value so the null check and the Intent extra use the same
            // snapshot.
            val metadata = metadataRepeatDto
            if (metadata == null) {
                showToast(this@CashFlowRepeatActivity, "Метаданные серии ещё не загружены")
                return@setOnClickListener
            }
            val uuidGroup = cashFlowDto.uuidGroup ?: return@setOnClickListener

            lifecycleScope.launch {
                // Получаем самый ранний CashFlowDto в группе
                val first = viewModel.getFirstCashFlowByGroup(uuidGroup)

                // Создаём Intent
                val intent = Intent(this@CashFlowRepeatActivity, CashFlowActivity::class.java).apply {
                    putExtra(UserDto::class.simpleName, userDto)
                    putExtra(CashFlowDto::class.simpleName, first)       // ← первые данные
                    putExtra(MetadataRepeatDto::class.simpleName, metadata)
                    putExtra(EditRepeatDto::class.simpleName, EditRepeatDto.all())
                    putExtra("buttonName", resources.getString(R.string.change))
                }
                // This activity is not finished here, so it stays on the back stack under the edit
                // screen.
                startActivity(intent)
            }
        }

        //редактирование повторяющихся операций (от текущей даты на весь период вперед)
        butEditFromDate.setOnClickListener {
            // The from-date edit passes the shown occurrence, including any date picked in
            // onComplete, and tags it with EditRepeatDto.fromDate().
            val metadata = metadataRepeatDto ?: run {
                showToast(this@CashFlowRepeatActivity, "Метаданные серии ещё не загружены")
                return@setOnClickListener
            }
            //переобразуем в Intent
            val editCashFlow = Intent(this, CashFlowActivity::class.java)
            editCashFlow.putExtra(UserDto::class.simpleName, userDto)
            editCashFlow.putExtra(CashFlowDto::class.simpleName, cashFlowDto)
            editCashFlow.putExtra(MetadataRepeatDto::class.simpleName, metadata)
            editCashFlow.putExtra(EditRepeatDto::class.simpleName, EditRepeatDto.fromDate())
            editCashFlow.putExtra("buttonName", resources.getString(R.string.change))
            startActivity(editCashFlow)
        }

        //Call AlertDialog for delete list repeat operation
        deleteAllRepeat.setOnClickListener {
            MaterialAlertDialogBuilder(this)
                .setTitle("✂️\uD83D\uDCC4\uD83D\uDDD1\uFE0F")
                .setMessage("Удаляем все записи?")
                .setPositiveButton("Удалить") { _, _ ->
                    lifecycleScope.launch {
                        // Deletion needs the group id; without one the coroutine ends quietly
                        // after the dialog closes.
                        val uuidGroup = cashFlowDto.uuidGroup ?: return@launch
                        try {
                            viewModel.deleteAllByGroup(uuidGroup)
                            // Reached only when the delete call returns without throwing; on an
                            // exception the user stays on this screen and sees the message.
                            openCalendar()
                        } catch (e: Exception) {
                            showToast(
                                this@CashFlowRepeatActivity,
                                "Ошибка удаления: ${e.message ?: "неизвестная ошибка"}"
                            )
                        }
                    }
                }
                .setNegativeButton("Отмена") { di, _ -> di.dismiss() }
                .show()
        }

        //удаление записей серии начиная с выбранной даты
        butDeleteFromDate.setOnClickListener {
            MaterialAlertDialogBuilder(this)
                .setTitle("✂️\uD83D\uDCC4\uD83D\uDDD1\uFE0F")
                .setMessage("Удаляем все записи после ${formatDate(cashFlowDto.date)}?")
                .setPositiveButton("Удалить") { _, _ ->
                    lifecycleScope.launch {
                        val uuidGroup = cashFlowDto.uuidGroup ?: return@launch
                        try {
                            // Uses cashFlowDto.date, so a date picked through onComplete moves the
                            // cut-off point, matching the button and dialog texts.
                            viewModel.deleteByGroupFromDate(uuidGroup, cashFlowDto.date)
                            openCalendar()
                        } catch (e: Exception) {
                            showToast(
                                this@CashFlowRepeatActivity,
                                "Ошибка удаления: ${e.message ?: "неизвестная ошибка"}"
                            )
                        }
                    }
                }
                .setNegativeButton("Отмена") { di, _ -> di.dismiss() }
                .show()
        }
    }

    //тут проводим сохранение и переход на календарь
    private fun saveAndExit(cashFlowDto: CashFlowDto) {
        // Saving runs in the activity's lifecycle scope; the screen leaves only after saveCashFlow
        // returns, and on failure a toast shows the exception message or a fallback.
        lifecycleScope.launch {
            try {
                viewModel.saveCashFlow(cashFlowDto, userDto)
                openCalendar()
            } catch (e: Exception) {
                showToast(
                    this@CashFlowRepeatActivity,
                    "Ошибка сохранения: ${e.message ?: "неизвестная ошибка"}"
                )
            }
        }
    }

    //только переходит на календарь и закрывает текущий экран
    fun openCalendar() {
        // Passes the occurrence date, possibly changed in onComplete, so the calendar opens on
        // that day; finish removes this screen from the back stack.
        val intent = Intent(this, CalendarActivity::class.java).apply {
            putExtra(UserDto::class.simpleName, userDto)
            putExtra("selectedDate", cashFlowDto.date)
        }
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        // Releases the AmountCalculator attached in onCreate before the activity is torn down.
        AmountCalculator.dismiss()
        super.onDestroy()
    }

    override fun onComplete(day: Int, month: Int, year: Int) {
        // LocalDate.of takes a month from 1 to 12 and throws DateTimeException for an impossible
        // date, so the fragment must deliver calendar values in that form.
        val selectedDate = LocalDate.of(year, month, day)
        buttonSelectedDate.text = formatDate(selectedDate)
        // Changing the shared cashFlowDto moves the save, the from-date edit and the from-date
        // delete to the new date.
        cashFlowDto.date = selectedDate
        // Обновляем текст на кнопках
        butDeleteFromDate.text = getString(R.string.delete_from_date, formatDate(cashFlowDto.date))
        butEditFromDate.text = getString(R.string.edit_from_date, formatDate(cashFlowDto.date))
    }
}
