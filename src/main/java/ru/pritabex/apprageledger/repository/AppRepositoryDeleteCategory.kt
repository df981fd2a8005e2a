/*
 * Soft-deletes a category after the CRUD check for its owner, and refuses while it is the default
 * income or expense category.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

internal suspend fun AppRepository.deleteCategoryBody(uuid: String): Result<Unit> {
        val category = db.categoryDao().getByUuid(uuid) ?: throw IllegalStateException("Категория не найдена")
        requireCategoryCrud(category.userLogin)
        if (category.isDefaultIncome || category.isDefaultExpense) {
            throw IllegalStateException("Сначала выберите другую категорию по умолчанию")
        }
        val now = LocalDateTime.now()
        // Only flags isDeleted and stamps updatedAt, so the row stays in the table.
        db.categoryDao().update(category.copy(isDelete = true, lastDate = now))
        return Result.success(Unit)
    }
