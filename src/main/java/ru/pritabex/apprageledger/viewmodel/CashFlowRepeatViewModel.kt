/*
 * Backs a screen for one group of repeating cash-flow operations, keyed by a group id, and
 * delegates all storage to AppRepository. Group metadata is published through a StateFlow for
 * observers, while the other suspend methods return their results straight to the caller. Editing
 * builds a new list of DTOs in memory from a template flow and returns it; the only rows it marks
 * deleted are those dropped by a smaller quantity. Saving first resolves an active account, and
 * the delete methods pass the current time to the repository's delete-status updates.
 */
package ru.pritabex.apprageledger.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.dto.MetadataRepeatDto
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.getFormatInt

/**
 * Built through the AndroidViewModel factory, so it needs an Application; every public method
 * suspends and must be called from a coroutine.
 */
class CashFlowRepeatViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Built from the application context, so the repository holds no reference to an Activity.
     */
    private val repository = AppRepository(application.applicationContext)
    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()
    /**
     * Starts as null and becomes null again when the repository finds no metadata for the group.
     */
    private val _metadataRepeat = MutableStateFlow<MetadataRepeatDto?>(null)
    val metadataRepeat: StateFlow<MetadataRepeatDto?> = _metadataRepeat.asStateFlow()

    /**
     * Display-ready pair: the summed amount with its currency, and a label with the payment count.
     */
    data class RemainsInfo(val formattedAmount: String, val countText: String)

    /**
     * Получает путь к иконке категории по её имени и логину пользователя.
     * @param login логин пользователя
     * @param category имя категории
     * @return путь к иконке или null, если категория не найдена
     */
    suspend fun getCategoryIconPath(login: String, category: String?): String? {
        // A null category returns at once, without a repository lookup.
        if (category == null) return null
        val categoryEntity = repository.getCategoryByName(login, category)
        return categoryEntity?.iconPath
    }


    /**
     * Загружает метаданные повторения по идентификатору группы.
     * @param uuidGroup идентификатор группы
     */
    suspend fun loadMetadataRepeat(uuidGroup: String) {
        _metadataRepeat.value = repository.getMetadataRepeatById(uuidGroup)?.toDto()
    }

    /**
     * Получает первый денежный поток из группы повторяющихся операций.
     * @param uuidGroup идентификатор группы
     * @return первый CashFlowDto группы
     */
    suspend fun getFirstCashFlowByGroup(uuidGroup: String): CashFlowDto {
        return repository.getFirstCashFlowByGroupId(uuidGroup).toDto()

    }


    /**
     * Загружает информацию об остатках и количестве платежей в группе за период.
     * @param uuidGroup идентификатор группы
     * @param startDate дата начала периода
     * @param userDto текущий пользователь
     * @return информация об остатках (отформатированная сумма и количество платежей)
     */
    suspend fun loadRemainsInfo(
        uuidGroup: String,
        startDate: LocalDate,
        userDto: UserDto
    ): RemainsInfo {
        // Sums units over the rows the repository returns for the group from startDate; for
        // example, three rows of 500 units give 1500, formatted by getFormatInt and followed by
        // the currency.
        val cashFlows = repository.getAllCashFlowsByGroupIdAndDateAndAfterDate(uuidGroup, startDate)
        val totalUnits = cashFlows.sumOf { it.units }
        // When the user has no accounts the currency is empty, so the text ends with a trailing
        // space.
        val currency = getCurrency(userDto.login)
        val formattedAmount = "${getFormatInt(totalUnits)} $currency"
        return RemainsInfo(
            formattedAmount = formattedAmount,
            countText = "${cashFlows.size} платежей"
        )
    }


    /**
     * Сохраняет денежный поток в базу данных.
     * @param cashFlowDto DTO денежного потока
     * @param userDto текущий пользователь
     */
    suspend fun saveCashFlow(cashFlowDto: CashFlowDto, userDto: UserDto) {
        val login = userDto.login

        // Получаем активные (не удалённые) счета пользователя
        val activeAccounts = repository.getAllAccountsByLogin(login).filter { !it.isDelete }

        // Picks the account in priority order: the DTO's own account if it is still active, then
        // the profile's last account if active, then the first active account. If no active
        // account exists, the method throws and nothing is inserted.
        val accountId = cashFlowDto.accountId
            ?.takeIf { uuid -> activeAccounts.any { it.uuid == uuid } } // Проверяем существование
            ?: repository.getOrCreateProfile(login)
                ?.lastAccGuid
                ?.takeIf { uuid -> activeAccounts.any { it.uuid == uuid } } // Проверяем активность
            ?: activeAccounts.firstOrNull()?.uuid // Берём первый существующий счёт
            ?: throw IllegalStateException("Нет аккаунтов") // Критическая ошибка, если счёты не созданы

        // The resolved id replaces whatever accountId the DTO carried.
        repository.insertCashFlow(cashFlowDto.toEntity(accountId = accountId))
    }


    /**
     * Удаляет все денежные потоки и метаданные повторения по идентификатору группы.
     * @param uuidGroup идентификатор группы
     */
    suspend fun deleteAllByGroup(uuidGroup: String) {
        // Each call takes its own now(), so the two timestamps can differ slightly.
        repository.updateDeleteStatusByGroup(uuidGroup, LocalDateTime.now())
        repository.updateMetadataRepeatDeleteStatusByGroup(uuidGroup, LocalDateTime.now())
    }


    /**
     * Удаляет все денежные потоки из группы начиная с указанной даты.
     * @param uuidGroup идентификатор группы
     * @param date дата начала удаления (включительно)
     */
    suspend fun deleteByGroupFromDate(uuidGroup: String, date: LocalDate) {
        repository.updateDeleteStatusByGroupAndDateAndAfterDate(
            uuidGroup,
            LocalDateTime.now(),
            date
        )
    }


    /**
     * Редактирует денежные потоки в группе повторяющихся операций.
     * @param uuidGroup идентификатор группы
     * @param period период повторения
     * @param newQuantity новое количество повторений
     * @param cashFlowDto DTO денежного потока с обновлёнными полями
     * @param editAllRepeat редактировать все повторения группы
     * @param editAllFromDateRepeat редактировать повторения начиная с даты потока
     * @return список обновлённых DTO денежных потоков
     */
    suspend fun editAllByGroup(
        uuidGroup: String,
        period: String,
        newQuantity: Int,
        cashFlowDto: CashFlowDto,
        editAllRepeat: Boolean,
        editAllFromDateRepeat: Boolean
    ): List<CashFlowDto> {
        // 1. Получаем текущие потоки
        val allCashFlows = repository.getAllCashFlowsByGroupId(uuidGroup)
        // Ids collected here are the only changes this method writes; every other edit only goes
        // back in the returned list.
        val uccDel: MutableList<String> = mutableListOf()
        val resultList: MutableList<CashFlowDto> = mutableListOf()
        if (editAllRepeat) {
            val currentCashFlows = allCashFlows.map { it.toDto() }

            when {
                // With 3 stored flows and newQuantity 5, extraCount is 2, and each copy of the
                // template gets a fresh uuid.
                newQuantity > currentCashFlows.size -> {
                    // Добавляем новые потоки
                    resultList.addAll(currentCashFlows)
                    val extraCount = newQuantity - currentCashFlows.size
                    val newCashFlows = List(extraCount) { index ->
                        cashFlowDto.copy(
                            uuid = UUID.randomUUID().toString(),
                            date = calculateRepeatDate(
                                cashFlowDto.date,
                                period,
                                currentCashFlows.size + index + 1
                            )
                        )
                    }
                    resultList.addAll(newCashFlows)
                }

                // With 5 stored flows and newQuantity 3, the first three in repository order are
                // kept and the last two ids are queued for deletion. A negative newQuantity makes
                // take throw.
                newQuantity < currentCashFlows.size -> {
                    // Удаляем лишние потоки (берём первые newQuantity из списка)
                    val kept = currentCashFlows.take(newQuantity)
                    uccDel.addAll(currentCashFlows.drop(newQuantity).map { it.uuid })
                    resultList.addAll(kept)
                }

                else -> {
                    // Количество не изменилось — редактируем существующие
                    resultList.addAll(currentCashFlows)
                }
            }

            // Re-dates every flow from the template date by its index. With a monthly period and a
            // template dated 15 Jan, the results fall on 15 Jan, 15 Feb and 15 Mar. The
            // done flag (past = done) and the reminder flag read the new date each flow gets in
            // this copy.
            val editCashFlows = resultList.mapIndexed { index, cashFlow ->
                val newDate = calculateRepeatDate(cashFlowDto.date, period, index)
                cashFlow.copy(
                    date = newDate,
                    description = cashFlowDto.description,
                    category = cashFlowDto.category,
                    units = cashFlowDto.units,
                    isComplete = newDate.isBefore(LocalDate.now()),
                    remindOnDate = !newDate.isBefore(LocalDate.now())
                )
            }
            resultList.clear()
            resultList.addAll(editCashFlows)
        } else if (editAllFromDateRepeat) {
            // Only flows from the template date onward are touched. Their dates and count stay as
            // they were, and no ids are queued for deletion. If both flags are false, the method
            // returns an empty list.
            val fromDateCashFlows =
                repository.getAllCashFlowsByGroupIdAndDateAndAfterDate(
                    uuidGroup,
                    cashFlowDto.date
                )
            val currentCashFlows = fromDateCashFlows.map { it.toDto() }
            val editCashFlows = currentCashFlows.map { cashFlow ->
                cashFlow.copy(
                    description = cashFlowDto.description,
                    category = cashFlowDto.category,
                    units = cashFlowDto.units
                )
            }
            resultList.addAll(editCashFlows)
        }
        // Runs after the list is built, and is skipped when nothing was dropped.
        if (uccDel.isNotEmpty()) {
            repository.updateDeleteStatusByIds(uccDel, LocalDateTime.now())
        }

        return resultList

    }

    /**
     * Offset 0 returns start itself. Month steps clamp to the last valid day, so 31 Jan plus one
     * month gives the end of February. An unrecognised period label returns start for every
     * offset.
     */
    private fun calculateRepeatDate(start: LocalDate, period: String, offset: Int): LocalDate {
        return when (period) {
            "Ежедневно" -> start.plusDays(offset.toLong())
            "Еженедельно" -> start.plusWeeks(offset.toLong())
            "Ежемесячно" -> start.plusMonths(offset.toLong())
            "Ежегодно" -> start.plusYears(offset.toLong())
            else -> start
        }
    }

    /**
     * Takes the currency of the first account returned, whether or not it is deleted, and returns
     * an empty string when there are none.
     */
    private suspend fun getCurrency(login: String): String {
        return repository.getAllAccountsByLogin(login).firstOrNull()?.currency ?: ""
    }
}
