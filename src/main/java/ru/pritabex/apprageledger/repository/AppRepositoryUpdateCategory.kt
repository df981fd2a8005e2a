/*
 * Updates a category in one Room transaction: it loads it by uuid, runs requireCategoryUpdate and
 * validateCategoryName, rejects a name clash, renames cash flows, calls clearOtherDefaults and
 * writes the copy. A throw at any step rolls all of these writes back and leaves the function as
 * an exception.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

import androidx.room.withTransaction

import ru.pritabex.apprageledger.model.entity.Category

internal suspend fun AppRepository.updateCategoryInTransaction(
    uuid: String,
    name: String,
    isDefaultIncome: Boolean,
    isDefaultExpense: Boolean,
    iconPath: String
): Result<Category> = db.withTransaction {
    val oldCategory = db.categoryDao().getByUuid(uuid) ?: throw IllegalStateException("Категория не найдена")
    requireCategoryUpdate(oldCategory)
    val newName = validateCategoryName(name)
    // The category's own uuid is skipped, so keeping its name is allowed. Another category named
    // "food" blocks "Food".
    db.categoryDao().getAllForUser(oldCategory.userLogin).forEach { existing ->
        if (existing.uuid != uuid && existing.name.equals(newName, ignoreCase = true))
            throw IllegalStateException("Такая категория уже есть")
    }
    val now = LocalDateTime.now()
    // This comparison is case-sensitive, so a change of case alone still renames the cash flows.
    if (newName != oldCategory.name) {
        db.categoryDao().renameInCashFlows(
            login = oldCategory.userLogin,
            oldName = oldCategory.name,
            newName = newName,
            lastDate = now
        )
    }
    clearOtherDefaults(oldCategory.userLogin, oldCategory.uuid, isDefaultIncome, isDefaultExpense)
    val updated = oldCategory.copy(
        name = newName,
        iconPath = iconPath.ifBlank { "CAT_MONEY" },
        isDefaultIncome = isDefaultIncome,
        isDefaultExpense = isDefaultExpense,
        lastDate = now
    )
    db.categoryDao().update(updated)
    Result.success(updated)
}
