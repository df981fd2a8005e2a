/*
 * Creates a category for a login, or revives a soft-deleted one whose name matches ignoring case.
 * Permission and limit checks run before the name is validated. clearOtherDefaults is called with
 * the category's uuid before each write, so other categories' default flags are handled first.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime
import ru.pritabex.apprageledger.model.entity.Category

internal suspend fun AppRepository.createCategoryBody(
    login: String,
    name: String,
    iconPath: String,
    isDefaultIncome: Boolean,
    isDefaultExpense: Boolean,
): Result<Category> {
    requireCategoryCrud(login)
    requireCategoryLimit(login)
    val clean = validateCategoryName(name)
    val existing = db.categoryDao().getAllForUser(login).find {
        it.name.equals(clean, ignoreCase = true)
    }
    return if (existing != null) {
        if (existing.isDelete) {
            val now = LocalDateTime.now()
            // The revived row keeps its stored name and sort order, while icon, default flags and
            // timestamp are replaced.
            val revived = existing.copy(
                iconPath = iconPath.ifBlank { "CAT_MONEY" },
                isDefaultIncome = isDefaultIncome,
                isDefaultExpense = isDefaultExpense,
                lastDate = now,
            )
            clearOtherDefaults(login, revived.uuid, isDefaultIncome, isDefaultExpense)
            db.categoryDao().update(revived)
            Result.success(revived)
        } else {
            error("Такая категория уже есть")
        }
    } else {
        // For example, if getMaxOrder returns 4, the new category gets 5.
        val maxOrder = db.categoryDao().getMaxOrder(login) + 1
        val category = Category(
            userLogin = login,
            name = clean,
            order = maxOrder,
            iconPath = iconPath.ifBlank { "CAT_MONEY" },
            isDelete = false,
            isDefaultIncome = isDefaultIncome,
            isDefaultExpense = isDefaultExpense,
        )
        clearOtherDefaults(login, category.uuid, category.isDefaultIncome, category.isDefaultExpense)
        db.categoryDao().insert(category)
        Result.success(category)
    }
}
