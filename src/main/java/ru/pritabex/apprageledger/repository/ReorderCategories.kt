/*
 * Gives each category its position in the uuid list as its sort order, and writes only the
 * categories whose order has changed.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

internal suspend fun AppRepository.reorderCategories(orderedUuids: List<String>): Result<Unit> {
    val updatedAt = LocalDateTime.now()

    orderedUuids.forEachIndexed { index, uuid ->
        val category = db.categoryDao().getByUuid(uuid) ?: return@forEachIndexed
        if (category.order != index) {
            db.categoryDao().update(
                category.copy(
                    order = index,
                    lastDate = updatedAt
                )
            )
        }
    }

    return Result.success(Unit)
}
