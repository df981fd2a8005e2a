/*
 * Describes one category to seed: its name, sort order, icon key and default flags.
 */
package ru.pritabex.apprageledger.constants

data class CategorySeed(
    val name: String,
    val order: Int,
    val iconPath: String,
    val isBasic: Boolean = true,
    val isDefaultIncome: Boolean = false,
    val isDefaultExpense: Boolean = false,
)
