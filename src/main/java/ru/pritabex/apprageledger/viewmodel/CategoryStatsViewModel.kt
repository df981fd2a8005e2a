/*
 * Holds the state of a category statistics screen as read-only StateFlows that the UI observes.
 * calculateAndShowStats fetches the user's active accounts from AppRepository and optionally
 * narrows them to one account. It then adds up each account's units for the chosen category and
 * publishes the total with a currency label. Last, it publishes that category's operations for the
 * date range, newest first. isLoading is true only while that calculation runs.
 */
package ru.pritabex.apprageledger.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.dto.ProfileDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.repository.AppRepository
import ru.pritabex.apprageledger.utils.getFormatInt

class CategoryStatsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * One repository per ViewModel, built from the application context so it does not hold an
     * Activity.
     */
    private val repository = AppRepository(application.applicationContext)

    private val _categories = MutableStateFlow<List<Category>>(emptyList())
    val categories: StateFlow<List<Category>> = _categories.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Empty until calculateAndShowStats first publishes a total.
     */
    private val _totalAmount = MutableStateFlow("")
    val totalAmount: StateFlow<String> = _totalAmount.asStateFlow()

    private val _operations = MutableStateFlow<List<CashFlowDto>>(emptyList())
    val operations: StateFlow<List<CashFlowDto>> = _operations.asStateFlow()

    private val _currency = MutableStateFlow("")
    val currency: StateFlow<String> = _currency.asStateFlow()

    /**
     * Загружает список категорий для пользователя
     */
    fun loadCategories(login: String) {
        // The query runs in viewModelScope, so it is cancelled when the ViewModel is cleared, and
        // the result replaces the whole list.
        viewModelScope.launch {
            _categories.value = repository.getAllCategoriesSortedName(login)
        }
    }

    /**
     * Получает список категорий для пользователя (suspend)
     */
    suspend fun getCategories(login: String): List<Category> {
        return repository.getAllCategoriesSortedName(login)
    }

    /**
     * Получает список аккаунтов для пользователя (suspend)
     */
    suspend fun getAccounts(login: String): List<Account> {
        return repository.getActiveAccountsByLogin(login)
    }

    /**
     * Считает и показывает статистику по выбранной категории за выбранный период.
     * Если выбран "За все время" — сумма считается за всё время по текущую дату.
     * @param accountId — если null, то по всем активным аккаунтам, иначе только по выбранному счёту
     */
    suspend fun calculateAndShowStats(
        profile: ProfileDto,
        selectedCategory: String,
        fromDate: LocalDate,
        toDate: LocalDate,
        isAllTime: Boolean,
        accountId: String? = null
    ) {
        // Set before any repository call; the finally block clears it even if a query throws.
        _isLoading.value = true
        try {
            // Получаем активные аккаунты
            val allAccounts = repository.getActiveAccountsByLogin(profile.login)
            // A null accountId keeps every active account. An id matching none leaves the list
            // empty, so the currency becomes "" and the sum stays 0.
            val accounts = allAccounts.filter { acc ->
                accountId == null || acc.uuid == accountId
            }
            // Обновляем валюту
            _currency.value = accounts.firstOrNull()?.currency ?: ""
            // считаем сумму по выбранным аккаунтам
            var allTimeSum = 0
            // Units from all selected accounts are added as plain Ints, while the label uses the
            // first account's currency only.
            for (acc in accounts) {
                // When isAllTime is true, fromDate and toDate are ignored and today's date is
                // passed instead.
                val sum = if (isAllTime) {
                    repository.getSumUnitsByAccountIdAndCategoryAndDateNow(
                        acc.uuid,
                        selectedCategory,
                        LocalDate.now()
                    )
                } else {
                    repository.getSumUnitsByAccountIdAndCategoryAndDateRange(
                        acc.uuid,
                        selectedCategory,
                        fromDate,
                        toDate
                    )
                }
                allTimeSum += sum ?: 0
            }
            // The formatted sum is followed by a space and the currency, so with no accounts the
            // text ends with a trailing space.
            _totalAmount.value = "${formatAmount(allTimeSum)} ${_currency.value}"

            // Получаем операции выбранной категории по выбранным аккаунтам
            val operations = mutableListOf<CashFlow>()
            // This list always uses fromDate..toDate, even when isAllTime is true, so it may cover
            // a shorter period than the total.
            for (acc in accounts) {
                operations.addAll(repository.getAllCashFlowsByAccountIdAndDateRange(acc.uuid, fromDate, toDate))
            }
            // Operations are mapped to DTOs before filtering, because the category match uses the
            // DTO's category field.
            _operations.value = operations
                .map { it.toDto() }
                .filter { it.category == selectedCategory }
                .sortedByDescending { it.date }
        } finally {
            _isLoading.value = false
        }
    }

    /**
     * Получает валюту первого аккаунта пользователя
     */
    private suspend fun getCurrency(login: String): String {
        // Unlike calculateAndShowStats, this reads all accounts rather than only active ones, and
        // returns "" when there are none.
        val accounts = repository.getAllAccountsByLogin(login)
        return accounts.firstOrNull()?.currency ?: ""
    }

    /**
     * Форматирует сумму для отображения
     */
    private fun formatAmount(sum: Int): String {
        // Formatting is left entirely to the getFormatInt extension.
        return sum.getFormatInt()
    }
}
