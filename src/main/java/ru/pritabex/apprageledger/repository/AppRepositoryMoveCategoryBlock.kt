/*
 * Moves a category by swapping its order value with the category delta places away, so a delta of
 * 2 skips over the one in between.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

internal suspend fun AppRepository.moveCategoryBlock(uuid: String, delta: Int): Result<Unit> {
    val source = db.categoryDao().getByUuid(uuid) ?: error("Категория не найдена")
    val items = db.categoryDao().getActiveForUser(source.userLogin)
    val currentIndex = items.indexOfFirst { it.uuid == uuid }
    val newIndex = currentIndex + delta
    // An unknown category or a target outside the list writes nothing and returns success; with
    // five items, index 4 and delta 1 stops here.
    if (currentIndex < 0 || newIndex < 0 || newIndex >= items.size) return Result.success(Unit)

    // Swap the order values of the two categories
    val other = items[newIndex]
    val now = LocalDateTime.now()
    db.categoryDao().update(source.copy(order = other.order, lastDate = now))
    db.categoryDao().update(other.copy(order = source.order, lastDate = now))
    return Result.success(Unit)
}
