/*
 * Returns the selected category, or else a default chosen by the amount's sign; an amount of zero
 * falls to the expense default.
 */
package ru.pritabex.apprageledger.utils

fun getCategory(selectedCategory: String?, amount: Int, defaultIncome: String? = null, defaultExpense: String? = null): String {
    return selectedCategory ?: if (amount > 0) defaultIncome ?: "Накопления" else defaultExpense ?: "Текучка"
}
