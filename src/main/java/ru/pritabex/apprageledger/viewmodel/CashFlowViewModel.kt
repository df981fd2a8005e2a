/*
 * Turns cash-flow DTOs into entities and saves them through AppRepository, one at a time, in
 * batches or as a repeat series. It also reworks an existing repeat group and resolves which
 * active account and currency a login should use. The three save methods share the isLoading flag,
 * raising it before the work and clearing it in a finally block. editRepeatCashFlows only
 * soft-deletes trimmed entries itself; the list it returns is for the caller to save.
 */
package ru.pritabex.apprageledger.viewmodel

import android.app.Application
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.lifecycle.AndroidViewModel
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.model.entity.MetadataRepeat
import ru.pritabex.apprageledger.model.entity.Profile
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.getFormatInt

/**
 * The java.time types used throughout need API level 26 on Android.
 */
@RequiresApi(Build.VERSION_CODES.O)
class CashFlowViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Built from the application context, so the repository holds no reference to an activity that
     * could outlive it.
     */
    private val repository = AppRepository(application.applicationContext)

    // Для отображения состояния загрузки
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    suspend fun saveCashFlow(
        cashFlowDto: CashFlowDto,
        accountId: String
    ) {
        // The finally block below clears the flag even when the conversion or insert throws, so
        // the UI is never left stuck in a loading state.
        _isLoading.value = true
        try {
            val cashFlowEntity = cashFlowDto.toEntity(
                accountId = accountId
            )

            repository.insertCashFlow(cashFlowEntity)
        } finally {
            _isLoading.value = false
        }
    }

    suspend fun saveCashFlows(
        cashFlowsDto: List<CashFlowDto>,
        accountId: String
    ) {
        _isLoading.value = true
        try {
            val cashFlowsEntity = cashFlowsDto.map { cashFlowDto ->
                cashFlowDto.toEntity(
                    accountId = accountId
                )
            }
            repository.insertCashFlows(cashFlowsEntity)
        } finally {
            _isLoading.value = false
        }
    }

    /**
     * Every entry in the series gets the account stored in metadataRepeat, whatever account each
     * DTO came with.
     */
    suspend fun saveRepeatSeries(metadataRepeat: MetadataRepeat, cashFlowsDto: List<CashFlowDto>) {
        _isLoading.value = true
        try {
            val cashFlowsEntity = cashFlowsDto.map { cashFlowDto ->
                cashFlowDto.toEntity(
                    accountId = metadataRepeat.accountId,
                )
            }
            // Отправляем в репозиторий
            repository.saveRepeatSeries(metadataRepeat, cashFlowsEntity)
        } finally {
            _isLoading.value = false
        }
    }

    suspend fun editRepeatCashFlows(uuidGroup: String, period: String, newQuantity: Int, cashFlowDto: CashFlowDto, editAllRepeat: Boolean, editAllFromDateRepeat: Boolean): List<CashFlowDto> {

        // take and drop below depend on the order in which the repository returns the group's
        // entries.
        val existCashFlowEntity: List<CashFlow> = repository.getAllCashFlowsByGroupId(uuidGroup)

        var deletedListCashFlows = mutableListOf<String>()

        // Все новые или обновленные данные
        val newCashFlowsDto = mutableListOf<CashFlowDto>()

        // editAllRepeat wins when both flags are set. When neither is set, the result is an empty
        // list and nothing is deleted.
        if (editAllRepeat) {
            val existCashFlowDto = existCashFlowEntity.map { cashFlowEntity -> cashFlowEntity.toDto() }

            // New entries get fresh UUIDs and copy the edited DTO. Their provisional dates are
            // replaced by the reindexing step below.
            if (newQuantity > existCashFlowDto.size) {
                // Добовляем новые записи
                newCashFlowsDto.addAll(existCashFlowDto)
                // Запись которые нужно добовить
                val addList = MutableList(newQuantity - existCashFlowDto.size) { index -> cashFlowDto.copy(
                    uuid = UUID.randomUUID().toString(),
                    date = calculateRepeatDate(cashFlowDto.date, period, existCashFlowDto.size + index + 1)) }
                newCashFlowsDto.addAll(addList)

            } else if (newQuantity < existCashFlowDto.size) {
                // Обновляем записи до нужного количество и удаляем записи, которые остались
                val updatesList = existCashFlowDto.take(newQuantity)
                // Entries past newQuantity are only collected here. They are marked deleted after
                // both branches finish.
                val deletedList = existCashFlowDto.drop(newQuantity)
                deletedListCashFlows.addAll(deletedList.map{ cashFlow -> cashFlow.uuid })
                newCashFlowsDto.addAll(updatesList)
            } else {
                // Объединяем данные в один список для дальнейшей работы
                newCashFlowsDto.addAll(existCashFlowDto)
            }

            // Dates are rebuilt from the edited entry's date, with the list index as the offset.
            // For example, a start of 10 January, a monthly period and a quantity of 3 give 10
            // January, 10 February and 10 March.
            val newCashFlowsWithDateDto = newCashFlowsDto.mapIndexed { index, entity ->
                val calculatedDate = calculateRepeatDate(cashFlowDto.date, period, index)

                val newUnits = cashFlowDto.units

                val newCategory = cashFlowDto.category

                entity.copy(
                    date = calculatedDate,
                    description = cashFlowDto.description,
                    category = newCategory,
                    units = newUnits,
                    isComplete = calculatedDate.isBefore(LocalDate.now()),
                    remindOnDate = !calculatedDate.isBefore(LocalDate.now())
                )
            }

            // Обновляем новый список для списка обновляемых данных
            newCashFlowsDto.clear()
            newCashFlowsDto.addAll(newCashFlowsWithDateDto)

        } else if (editAllFromDateRepeat) {
            // Only entries on or after the edited date are touched. They keep their own dates and
            // receive the new description, category and units.
            val filteredCashFlows: List<CashFlow> = repository.getAllCashFlowsByGroupIdAndDateAndAfterDate(
                uuidGroup,
                cashFlowDto.date
            )
            val newCashFlowDto = filteredCashFlows.map { cashFlowEntity -> cashFlowEntity.toDto() }

            // Просто заменяем данные
            val newUpdateCashFlowDto = newCashFlowDto.map { entity ->
                entity.copy(
                    description = cashFlowDto.description,
                    category = cashFlowDto.category,
                    units = cashFlowDto.units
                )
            }

            newCashFlowsDto.addAll(newUpdateCashFlowDto)
        }

        if (deletedListCashFlows.isNotEmpty()) {
            // The trimmed entries are soft-deleted with this timestamp rather than removed.
            val deletedTime = LocalDateTime.now()
            repository.updateDeleteStatusByIds(deletedListCashFlows, deletedTime)
        }

        // Neither the updated nor the added entries are written here, so the caller must persist
        // this list.
        return newCashFlowsDto
    }

    /**
     * Any period string other than the four listed returns startDate, so every entry in the series
     * would share one date. plusMonths clamps to the end of the month: 31 January plus one month
     * gives 28 or 29 February.
     */
    private fun calculateRepeatDate(startDate: LocalDate, period: String, offset: Int): LocalDate {
        return when (period) {
            "Ежедневно" -> startDate.plusDays(offset.toLong())
            "Еженедельно" -> startDate.plusWeeks(offset.toLong())
            "Ежемесячно" -> startDate.plusMonths(offset.toLong())
            "Ежегодно" -> startDate.plusYears(offset.toLong())
            else -> startDate
        }
    }

    /**
     * Clearing uuidGroup detaches the copy from its repeat series, and the new UUID keeps it from
     * overwriting the source.
     */
    fun copyCashFlow(cashFlowDto: CashFlowDto): CashFlowDto {
        return cashFlowDto.copy(uuid = UUID.randomUUID().toString(), uuidGroup = null)
    }

    /**
     * The profile's last-used account wins if it is still active. Otherwise the first active
     * account is used, and having none throws.
     */
    suspend fun getAccountIdByLogin(login: String): String? {

        val profile: Profile? = repository.getOrCreateProfile(login)
        val accounts = repository.getActiveAccountsByLogin(login)
        val lastAccount: Account? = accounts.firstOrNull { account -> account.uuid == profile?.lastAccGuid }

        lastAccount?.uuid?.let { return it }
        return accounts.firstOrNull()?.uuid
            ?: throw IllegalStateException("Активный аккаунт не найден для логина: $login")
    }

    /**
     * The default timestamp is evaluated on each call.
     */
    suspend fun setTransferDescription(transferId: String, description: String, lastDate: LocalDateTime = LocalDateTime.now()) {
        repository.setTransferDescription(transferId, description, lastDate)
    }

    suspend fun resolveAccountId(login: String, requested: String?): String {
        val accounts = repository.getActiveAccountsByLogin(login)
        // A requested id is honoured only if it belongs to one of the login's active accounts.
        // Otherwise the same fallback as getAccountIdByLogin applies.
        if (requested != null && accounts.any { a -> a.uuid == requested }) return requested

        val profile = repository.getOrCreateProfile(login)

        return accounts.firstOrNull { a -> a.uuid == profile?.lastAccGuid }?.uuid
            ?: accounts.firstOrNull()?.uuid
            ?: throw IllegalStateException("Активный аккаунт не найден для логина: $login")
    }

    suspend fun getCurrency(login: String): String {
        val profile = repository.getOrCreateProfile(login)
        val accounts = repository.getActiveAccountsByLogin(login)
        val lastAccount: Account? = accounts.firstOrNull { account -> account.uuid == profile?.lastAccGuid }

        // Unlike the account lookups, having no active account yields an empty string instead of
        // throwing.
        return lastAccount?.currency ?: accounts.firstOrNull()?.currency ?: ""
    }

    suspend fun getAmountWithCurrency(login: String, amount: Int): String {
        // The formatted amount and the currency are joined by a single space.
        return "${getFormatInt(amount)} ${getCurrency(login)}"
    }


    suspend fun getAllCategories(login: String): List<Category> {
        return repository.getAllCategoriesSortedOrder(login)
    }
}
