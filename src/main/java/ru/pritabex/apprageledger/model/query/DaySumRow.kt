package ru.pritabex.apprageledger.model.query

import java.time.LocalDate

/** Сумма по дню (в выбранных единицах) + количество операций. */
data class DaySumRow(
    val date: LocalDate,
    val units: Int,
    val count: Int
)
