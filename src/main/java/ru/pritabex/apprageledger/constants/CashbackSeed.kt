/*
 * Pairs a category name with a cashback percent, which defaults to 3.0.
 */
package ru.pritabex.apprageledger.constants

data class CashbackSeed(
    val category: String,
    val percent: Double = 3.0,
)
