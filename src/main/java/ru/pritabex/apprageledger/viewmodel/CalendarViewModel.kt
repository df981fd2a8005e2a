/*
 * Holds the state behind a calendar screen and routes every read and write through AppRepository.
 * It publishes one day's cash flows, the formatted balance, the currency, a loading flag,
 * accounts, the profile and categories as StateFlows. Day, month and save operations resolve the
 * account the same way: the previously selected id, then the profile's last account, then the
 * first active account. Because of that, calling loadProfile before loadDayData lets the profile
 * fallback apply. Account, password, email and adjustment operations turn thrown exceptions into
 * Result.failure instead of letting them propagate.
 */
package ru.pritabex.apprageledger.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import ru.pritabex.apprageledger.model.day.DaySummary
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.dto.ProfileDto
import ru.pritabex.apprageledger.model.dto.UserDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.model.entity.MetadataRepeat
import ru.pritabex.apprageledger.model.entity.Profile
import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.security.AuthPreferences
import ru.pritabex.apprageledger.security.CredentialStore
import ru.pritabex.apprageledger.security.PinManager
import ru.pritabex.apprageledger.service.SyncService
import ru.pritabex.apprageledger.utils.IdentityValidator
import ru.pritabex.apprageledger.utils.PasswordValidator
import ru.pritabex.apprageledger.utils.getBalanceTextWithDate
import ru.pritabex.apprageledger.utils.getFormatInt

/**
 * Extends AndroidViewModel so getApplication() can supply the context that CredentialStore,
 * PinManager and AuthPreferences need.
 */
class CalendarViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Both helpers are built from the application context, so they hold no Activity beyond its
     * lifetime.
     */
    private val repository = AppRepository(application.applicationContext)
    private val syncService = SyncService(application.applicationContext)

    /**
     * Rows shown for the current day; only loadDayData and setCashFlows replace them.
     */
    private val _cashFlows = MutableStateFlow<List<CashFlowDto>>(emptyList())
    val cashFlows: StateFlow<List<CashFlowDto>> = _cashFlows.asStateFlow()

    /**
     * Holds the balance up to the loaded day followed by the currency, built in loadDayData.
     */
    private val _amountOfDay = MutableStateFlow("")
    val amountOfDay: StateFlow<String> = _amountOfDay.asStateFlow()

    private val _balanceText = MutableStateFlow("")
    val balanceText: StateFlow<String> = _balanceText.asStateFlow()

    private val _currency = MutableStateFlow("")
    val currency: StateFlow<String> = _currency.asStateFlow()

    /**
     * Is true only while loadDayData runs, and its finally block resets it even when that method
     * throws.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _accounts = MutableStateFlow<List<Account>>(emptyList())
    val accounts: StateFlow<List<Account>> = _accounts.asStateFlow()

    /**
     * Stays null until loadProfile or updateProfile runs, and its lastAccGuid is the second choice
     * when resolving the account.
     */
    private val _profile = MutableStateFlow<ProfileDto?>(null)
    val profile: StateFlow<ProfileDto?> = _profile.asStateFlow()
    
    private val _categories = MutableStateFlow<List<Category>>(emptyList())
    val categories: StateFlow<List<Category>> = _categories.asStateFlow()

    /**
     * Kept as a plain var, not a flow, so changes are not observed. An id that is no longer among
     * the active accounts is skipped, never reused.
     */
    private var _selectedAccountId: String? = null
    val selectedAccountId: String?
        get() = _selectedAccountId

    /**
     * Загрузка категорий
     */
    fun loadCategories(login: String) {
        // Runs in viewModelScope, so the query is cancelled when the ViewModel is cleared, and the
        // old list stays visible until it returns.
        viewModelScope.launch {
            _categories.value = repository.getAllCategoriesSortedOrder(login)
        }
    }

    /**
     * Returns a snapshot that is empty until loadCategories has finished.
     */
    fun getCategories(): List<Category> = _categories.value

    /**
     * On success the new login is written to CredentialStore so later sign-ins use it. On failure
     * nothing is stored and the repository's Result is returned unchanged.
     */
    suspend fun changeIdentity(oldLogin: String, newLogin: String, newEmail: String?): Result<User> {
        val result = repository.changeLocalIdentity(oldLogin, newLogin, newEmail)
        if (result.isSuccess) {
            val user = result.getOrThrow()
            CredentialStore.saveLocal(getApplication(), user.login)
        }
        return result
    }

    suspend fun changePassword(login: String, currentPassword: String, newPassword: String): Result<Unit> {
        return try {
            // Validation runs before any database access, and the validator's message becomes the
            // exception message.
            val passwordError = PasswordValidator.validate(newPassword)
            if (passwordError != null) return Result.failure(IllegalArgumentException(passwordError))
            val user = repository.getUserByLogin(login)
                ?: return Result.failure(IllegalStateException("Пользователь не найден"))
            // The current password is checked against the stored hash and salt before anything is
            // changed.
            if (!repository.verifyPassword(currentPassword, user.hash, user.salt)) {
                return Result.failure(IllegalStateException("Текущий пароль неверен"))
            }
            // Hashing moves to Dispatchers.Default, the pool for CPU-bound work, so the caller's
            // dispatcher is not tied up.
            val (hash, salt) = withContext(Dispatchers.Default) {
                repository.hashPassword(newPassword)
            }
            // Sends the old hash together with the new hash and salt. Any exception from here
            // becomes Result.failure.
            repository.changePasswordRemote(login, user.hash, hash, salt)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun changeEmail(login: String, email: String?): Result<Unit> {
        return try {
            // Null, empty or whitespace-only input becomes null; for example "  " reaches the
            // validator and the remote call as null, not "".
            val normalized = email?.trim()?.takeIf { it.isNotEmpty() }
            val emailError = IdentityValidator.validateEmail(normalized)
            if (emailError != null) return Result.failure(IllegalArgumentException(emailError))
            repository.changeEmailRemote(login, normalized)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Local credentials, PIN and auth preferences are cleared only after the chosen delete call
     * returns, so if it throws they are left in place.
     */
    suspend fun deleteAccount(login: String, remote: Boolean): Result<Unit> =
        try {
            if (remote) repository.deleteAccountRemote(login) else repository.deleteAccountLocal(login)
            CredentialStore.clear(getApplication())
            PinManager.clear(getApplication())
            AuthPreferences.clear(getApplication())
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Loads the active accounts, resolves the account, and publishes that day's rows, the currency
     * and the formatted balance. An exception propagates to the caller after the loading flag is
     * cleared.
     */
    suspend fun loadDayData(userDto: UserDto, date: LocalDate) {
        _isLoading.value = true
        try {
            val accountsList = repository.getActiveAccountsByLogin(userDto.login)
            // Priority is the current selection, then the profile's lastAccGuid, then the first
            // active account. Each candidate must appear in accountsList.
            val accountId = _selectedAccountId?.takeIf { current -> accountsList.any { it.uuid == current } }
                ?: _profile.value?.lastAccGuid?.takeIf { accountsList.any { acc -> acc.uuid == it } }
                ?: accountsList.firstOrNull()?.uuid
                ?: throw IllegalStateException("Нет аккаунтов")
            // Stores the choice so the next load and save keep the same account.
            _selectedAccountId = accountId

            val account = accountsList.find { it.uuid == accountId }
            _currency.value = account?.currency ?: ""

            // Passing the same date as both bounds asks for a single day.
            val dtoCashFlows = repository.getAllCashFlowsByAccountIdAndDateRange(
                accountId, date, date
            ).map { it.toDto() }

            _cashFlows.value = dtoCashFlows

            val amountOfDate = repository.getBalanceUntil(accountId, date)

            _amountOfDay.value = "${amountOfDate.getFormatInt()} ${_currency.value}"
            _balanceText.value = getBalanceTextWithDate(date)
        } finally {
            _isLoading.value = false
        }
    }

    /**
     * Builds one DaySummary per day of the month from an opening balance plus per-day sums. Unlike
     * loadDayData, it returns an empty map when there are no active accounts.
     */
    suspend fun getMonthSummaries(userDto: UserDto, month: LocalDate): Map<LocalDate, DaySummary> {
        val accountsList = repository.getActiveAccountsByLogin(userDto.login)
        val accountId = _selectedAccountId?.takeIf { current -> accountsList.any { it.uuid == current } }
            ?: _profile.value?.lastAccGuid?.takeIf { accountsList.any { acc -> acc.uuid == it } }
            ?: accountsList.firstOrNull()?.uuid ?: return emptyMap()
        _selectedAccountId = accountId
        val firstDay = month.withDayOfMonth(1)
        // For any date in February 2024, firstDay is the 1st and lastDay is the 29th.
        val lastDay = firstDay.withDayOfMonth(firstDay.lengthOfMonth())
        // The opening balance is taken up to the day before the month starts.
        var balance = repository.getBalanceUntil(accountId, firstDay.minusDays(1))
        val dailySums = repository.getDailySums(accountId, firstDay, lastDay).associateBy { it.date }
        // Days are visited 1..lastDay in order, which the running balance depends on. For example,
        // with an opening balance of 1000 and only a +500 sum on day 3, days 1–2 show 1000 with no
        // operations, and day 3 onward shows 1500.
        return (1..lastDay.dayOfMonth).associate { day ->
            val date = firstDay.withDayOfMonth(day)
            val dailySum = dailySums[date]
            if (dailySum != null) {
                balance += dailySum.units
            }
            date to DaySummary(
                balance = balance,
                hasTransactions = dailySum != null
            )
        }
    }

    /**
     * Inserts each row under the resolved account, one by one, and then reloads the day so the
     * flows reflect the new rows.
     */
    suspend fun saveCashFlows(userDto: UserDto, cashFlowsDto: List<CashFlowDto>, date: LocalDate) {
        val accountId = getOrCreateAccountId(userDto)
        cashFlowsDto.forEach { cashFlowDto ->
            val entity = cashFlowDto.toEntity(accountId)
            repository.insertCashFlow(entity)
        }
        loadDayData(userDto, date)
    }

    /**
     * Inserts the repeat metadata first, then the rows under metadataRepeat.accountId rather than
     * the selected account. The day data is not reloaded.
     */
    suspend fun saveRepeatCashFlows(cashFlowsDto: List<CashFlowDto>, metadataRepeat: MetadataRepeat) {
        repository.insertMetadataRepeat(metadataRepeat)
        cashFlowsDto.forEach { cashFlowDto ->
            val cashFlowEntity = cashFlowDto.toEntity(metadataRepeat.accountId)
            repository.insertCashFlow(cashFlowEntity)
        }
    }

    /**
     * Builds and returns the edited rows of a repeat group without writing them. The only write
     * here is the deleted flag on trimmed rows. If both flags are false, an empty list is returned
     * and nothing changes.
     */
    suspend fun editRepeatCashFlows(
        uuidGroup: String,
        period: String,
        newQuantity: Int,
        cashFlowDto: CashFlowDto,
        editAllRepeat: Boolean,
        editAllFromDateRepeat: Boolean
    ): List<CashFlowDto> {
        val originalCashFlowsEntity = repository.getAllCashFlowsByGroupId(uuidGroup)
        var changedCashFlowsDto = mutableListOf<CashFlowDto>()
        var deletedCashFlowsDto = mutableListOf<String>()

        // Takes precedence over editAllFromDateRepeat. After resizing, every row is rewritten: its
        // date becomes cashFlowDto.date plus index periods, its description, category and units
        // come from cashFlowDto, and the two flags come from the row's new date.
        if (editAllRepeat) {
            // Изменяем все операции в группе
            val existingCashFlowsDto = originalCashFlowsEntity.map { it.toDto() }

            // Если новое количество больше текущего, добавляем недостающие операции
            if (newQuantity > existingCashFlowsDto.size) {
                changedCashFlowsDto.addAll(existingCashFlowsDto)

                // With 3 existing rows and newQuantity 5, two copies are added with offsets 4 and
                // 5. Those dates are then replaced by the index-based dates, 3 and 4.
                val needsToAdd = newQuantity - existingCashFlowsDto.size
                val newCashFlowsDto = (1..needsToAdd).map { index ->
                    cashFlowDto.copy(
                        uuid = UUID.randomUUID().toString(),
                        date = calculateRepeatDate(cashFlowDto.date, period, existingCashFlowsDto.size + index)
                    )
                }
                changedCashFlowsDto.addAll(newCashFlowsDto)

            }
            // Если новое количество меньше текущего, добавляем меньше операций
            else if (newQuantity < existingCashFlowsDto.size) {
                // With 5 existing rows and newQuantity 3, the first 3 in repository order are kept
                // and the uuids of the last 2 are queued for deletion.
                changedCashFlowsDto.addAll(existingCashFlowsDto.take(newQuantity))

                deletedCashFlowsDto.addAll(
                    existingCashFlowsDto.drop(newQuantity).map { it.uuid }
                )
            } else {
                changedCashFlowsDto.addAll(existingCashFlowsDto)
            }

            // Позиционные аргументы: 7-е поле — операция в прошлом, 9-е — операция сегодня или в будущем
            changedCashFlowsDto = changedCashFlowsDto.mapIndexed { index, cashFlow ->
                val newDate = calculateRepeatDate(cashFlowDto.date, period, index)
                cashFlow.copy(
                    cashFlow.uuid,
                    cashFlow.component2(),
                    newDate,
                    cashFlowDto.description,
                    cashFlowDto.category,
                    cashFlowDto.units,
                    newDate.isBefore(LocalDate.now()),
                    cashFlow.component8(),
                    !newDate.isBefore(LocalDate.now())
                )
            }.toMutableList()

        } else if (editAllFromDateRepeat) {
            // Изменяем все операции в группе, начиная с даты изменяемой операции
            val existingCashFlowsDto = repository.getAllCashFlowsByGroupIdAndDateAndAfterDate(uuidGroup, cashFlowDto.date).map { it.toDto() }
            // Only description, category and units change here. The rows' dates and count stay as
            // they are, and period and newQuantity are ignored.
            changedCashFlowsDto.addAll(
                existingCashFlowsDto.map { cashFlow ->
                    cashFlow.copy(
                        description = cashFlowDto.description,
                        category = cashFlowDto.category,
                        units = cashFlowDto.units
                    )
                }
            )
        }

        if (deletedCashFlowsDto.isNotEmpty()) {
            // Trimmed rows are flagged with the current time. The call is skipped when nothing was
            // trimmed.
            repository.updateDeleteStatusByIds(deletedCashFlowsDto, LocalDateTime.now())
        }

        return changedCashFlowsDto
    }

    /**
     * Matches the Russian period labels exactly, and any other label returns startDate for every
     * offset. plusMonths clamps the day, so 31 January with offset 1 gives the last day of
     * February.
     */
    private fun calculateRepeatDate(startDate: LocalDate, period: String, offset: Int): LocalDate {
        return when (period) {
            "Еженедельно" -> startDate.plusWeeks(offset.toLong())
            "Ежемесячно" -> startDate.plusMonths(offset.toLong())
            "Ежегодно" -> startDate.plusYears(offset.toLong())
            "Ежедневно" -> startDate.plusDays(offset.toLong())
            else -> startDate
        }
    }

    suspend fun deleteCashFlow(uuid: String, date: LocalDate) {
        // Sets the deleted flag with the current time. cashFlows is not refreshed here.
        repository.updateDeleteStatus(uuid, true, LocalDateTime.now())
    }

    suspend fun deleteTransfer(transferId: String) {
        repository.deleteTransfer(transferId)
    }

    suspend fun restoreDeletedTransfer(transferId: String) {
        repository.restoreDeletedTransfer(transferId)
    }

    suspend fun restoreDeletedCashFlow(uuid: String, date: LocalDate) {
        // Clears the deleted flag with the current time, the reverse of deleteCashFlow. cashFlows
        // is not refreshed here.
        repository.updateDeleteStatus(uuid, false, LocalDateTime.now())
    }
    
    /**
     * lastDate defaults to the moment of the call.
     */
    suspend fun setCashFlowCompleted(uuid: String, completed: Boolean, lastDate: LocalDateTime = LocalDateTime.now()) {
        repository.setCompleted(uuid, completed, lastDate)
    }
    
    suspend fun setTransferCompleted(transferId: String, completed: Boolean, lastDate: LocalDateTime = LocalDateTime.now()) {
        repository.setTransferCompleted(transferId, completed, lastDate)
    }
    
    /**
     * Returns SyncService's Result unchanged.
     */
    suspend fun syncData(userDto: UserDto): Result<Unit> {
        return syncService.synchronizeData(userDto)
    }
    
    suspend fun loadProfile(userDto: UserDto) {
        // The profile flow becomes null if the repository returns null.
        val profilePd = repository.getOrCreateProfile(userDto.login)
        _profile.value = profilePd?.toDto()
    }
    
    /**
     * Saves a copy of the profile whose last account is the given one. Setting _selectedAccountId
     * makes the next loadDayData use that account at once.
     */
    suspend fun updateProfile(profileEntity: Profile, account: Account) {
        val profileEntity = profileEntity.copy(
            lastAccGuid = account.uuid,
            lastAccName = account.label
        )
        repository.upsertProfile(profileEntity)
        _profile.value = profileEntity.toDto()
        _selectedAccountId = account.uuid

    }
    
    suspend fun loadAccounts(login: String) {
        // Replaces the published list and does not touch the selected account.
        _accounts.value = repository.getActiveAccountsByLogin(login)
    }

    /**
     * Uses the same priority as loadDayData but does not store the result. It only picks among
     * existing active accounts and throws when there are none.
     */
    private suspend fun getOrCreateAccountId(userDto: UserDto): String {
        val accountsList = repository.getActiveAccountsByLogin(userDto.login)
        _selectedAccountId?.takeIf { current -> accountsList.any { it.uuid == current } }?.let { return it }

        return _profile.value?.lastAccGuid?.takeIf { accountsList.any { acc -> acc.uuid == it } }
            ?: accountsList.firstOrNull()?.uuid
            ?: throw IllegalStateException("Нет аккаунтов")
    }

    /**
     * Inserts one row so that the balance up to selectedDate equals targetAmount, then reloads
     * that day. Any failure, including having no accounts, comes back as Result.failure.
     */
    suspend fun createBalanceAdjustment(
        userDto: UserDto,
        selectedDate: LocalDate,
        targetAmount: Int
    ): Result<Unit> {
        return try {
            val accountId = getOrCreateAccountId(userDto)
            val currentBalance = repository.getBalanceUntil(accountId, selectedDate)
            // A target of 1000 with a current balance of 1200 gives units of -200.
            val adjustmentUnits = targetAmount - currentBalance
            // 7-е поле отмечает корректировку, если дата не в будущем
            val adjustmentCashFlow = CashFlowDto(
                date = selectedDate,
                description = "Корректировка баланса",
                category = "Накопления",
                units = adjustmentUnits
            ).let {
                // A selectedDate of today or earlier sets the flag; tomorrow leaves it false.
                it.copy(
                    it.uuid,
                    it.component2(),
                    it.date,
                    it.description,
                    it.category,
                    it.units,
                    !selectedDate.isAfter(LocalDate.now())
                )
            }

            repository.insertCashFlow(adjustmentCashFlow.toEntity(accountId))
            loadDayData(userDto, selectedDate)

            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getSumUnits(accountId: String, category: String, fromDate: LocalDate, toDate: LocalDate): Int {
        // Passes straight through to the repository for one account, category and date range.
        return repository.getSumUnitsByAccountIdAndCategoryAndDateRange(accountId, category, fromDate, toDate) ?: 0
    }
    
    /**
     * Проверка наличия напоминаний на указанную дату
     */
    suspend fun hasRemindersForDate(date: LocalDate): Boolean {
        // The repository query takes only the date, with no account or login.
        return repository.hasRemindersForDate(date)
    }

    /**
     * Replaces the shown rows in memory only; nothing is written to the database.
     */
    fun setCashFlows(cashFlows: List<CashFlowDto>) {
        _cashFlows.value = cashFlows
    }

    /**
     * Returns a snapshot of the rows currently published.
     */
    fun getCurrentCashFlows(): List<CashFlowDto> {
        return _cashFlows.value
    }
}
