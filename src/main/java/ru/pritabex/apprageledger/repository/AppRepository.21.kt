/*
 * Reorders categories and accounts, and enforces subscription rules on category and recurring-item
 * actions. Each reorder runs on the IO dispatcher inside one Room transaction. It writes each
 * uuid's position in the list as that row's orderIndex. Any exception becomes a failed Result. The
 * private require helpers look up the user by login and call error() when the user is missing or a
 * subscription check fails, which throws IllegalStateException.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.Category

class AppRepository(private val db: AppDatabase) {

    /**
     * Categories are fetched one at a time by uuid, and unknown uuids are skipped. For example,
     * ["b","x","a"] with no "x" sets b=0 and a=2.
     */
    suspend fun reorderCategories(login: String, orderedUuids: List<String>): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // If any update throws, the transaction rolls back, so no partial ordering is saved,
            // and the catch returns Result.failure.
            db.withTransaction {
                // The position in the list becomes the new order index
                orderedUuids.forEachIndexed { index, uuid ->
                    val category = db.categoryDao().getByUuid(uuid) ?: return@forEachIndexed
                    db.categoryDao().update(category.copy(orderIndex = index))
                }
                Result.success(Unit)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun reorderAccounts(login: String, orderedUuids: List<String>): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            db.withTransaction {
                // Only this login's active accounts are loaded into a uuid map. Uuids outside that
                // set are skipped and keep their old index.
                val accounts = db.financialAccountDao().getAllActive(login).associateBy { it.uuid }
                orderedUuids.forEachIndexed { index, uuid ->
                    val account = accounts[uuid] ?: return@forEachIndexed
                    db.financialAccountDao().update(account.copy(orderIndex = index))
                }
                Result.success(Unit)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private suspend fun requireCategoryCrud(login: String) {
        val user = db.userDao().getUserByLogin(login) ?: error("Пользователь не найден")
        if (!user.subscription.canCrudCategories) {
            error("Доступно с подпиской")
        }
    }

    private suspend fun requireCategoryUpdate(category: Category) {
        val user = db.userDao().getUserByLogin(category.userLogin) ?: error("Пользователь не найден")
        if (!user.subscription.canEditCategory(category.isBasic)) {
            if (category.isBasic) user.subscription.nextForBasicCategoryUpdate() else user.subscription.nextForCategoryManagement()
            error("Доступно с подпиской")
        }
    }

    private suspend fun requireCategoryLimit(login: String) {
        val user = db.userDao().getUserByLogin(login) ?: error("Пользователь не найден")
        // No limit set means unlimited custom categories
        val limit = user.subscription.customCategoryLimit ?: return
        // Basic categories are not counted. With a limit of 3 and 3 custom categories, the check
        // fails.
        val count = db.categoryDao().getActiveForUser(login).count { !it.isBasic }
        if (count >= limit) {
            error("Доступно с подпиской")
        }
    }

    private suspend fun requireRecurringLimit(login: String) {
        val user = db.userDao().getUserByLogin(login) ?: error("Пользователь не найден")
        // No limit set means unlimited recurring items
        val limit = user.subscription.recurringLimit ?: return
        // The check uses count >= limit, so a limit of 0 rejects every new recurring item.
        val count = db.metadataRepeatDao().countActiveForUser(login)
        if (count >= limit) {
            error("Доступно с подпиской")
        }
    }
}
