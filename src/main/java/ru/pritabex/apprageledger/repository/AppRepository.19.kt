/*
 * Serves category data from the Room database, with each call moved onto the IO dispatcher by
 * withContext so that callers may suspend from any thread. Most methods pass a single DAO call
 * through. Category creation runs inside a Room transaction, so its steps commit or roll back
 * together.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.Category

class AppRepository(private val db: AppDatabase) {

    // ─── Категории ────────────────────────────────────────────────

    // Trims the list to the total category limit of the user's subscription, if any.
    private suspend fun limitVisibleCategories(login: String, categories: List<Category>): List<Category> {
        // A missing user, subscription or limit each returns the input list unchanged.
        val user = db.userDao().getUserByLogin(login) ?: return categories
        val subscription = user.subscription ?: return categories
        val limit = subscription.totalCategoryLimit ?: return categories
        // take keeps the first entries in input order, for example limit 3 on 5 categories keeps
        // the first 3. A limit of 0 gives an empty list.
        return categories.take(limit)
    }

    suspend fun getCategoriesCount(login: String): Int = withContext(Dispatchers.IO) {
        db.categoryDao().countForUser(login)
    }

    suspend fun getAllCategoriesForSync(login: String, from: LocalDateTime): List<Category> =
        withContext(Dispatchers.IO) {
            db.categoryDao().getChangedForUser(login, from)
        }

    suspend fun getCategory(uuid: String): Category? = withContext(Dispatchers.IO) {
        db.categoryDao().getByUuid(uuid)
    }

    suspend fun getCategoryByName(login: String, name: String): Category? =
        withContext(Dispatchers.IO) {
            db.categoryDao().getActiveByName(login, name)
        }

    suspend fun insertAllCategories(categories: List<Category>) {
        withContext(Dispatchers.IO) {
            db.categoryDao().insertAll(categories)
        }
    }

    // An exception thrown by the transaction is returned as a failed Result.
    suspend fun createCategory(
        login: String,
        name: String,
        iconPath: String,
        isDefaultIncome: Boolean = false,
        isDefaultExpense: Boolean = false
    ): Result<Category> = withContext(Dispatchers.IO) {
        try {
            // withTransaction rolls back if the block throws, so nothing partial is written before
            // the catch below runs.
            db.withTransaction {
                // The helper's value becomes the method's result, so it must itself be a
                // Result<Category>.
                createCategoryInTransaction(
                    login = login,
                    name = name,
                    iconPath = iconPath,
                    isDefaultIncome = isDefaultIncome,
                    isDefaultExpense = isDefaultExpense
                )
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
