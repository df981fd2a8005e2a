/*
 * Edits, deletes and reorders categories in the Room database. Each public call runs on the IO
 * dispatcher inside one transaction, so a failure rolls back every write it made. Exceptions come
 * back as a failed Result rather than being thrown. clearOtherDefaults strips default flags from a
 * user's other categories when one category takes them over.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.Category

class AppRepository(private val db: AppDatabase) {

    suspend fun updateCategory(uuid: String, name: String, iconPath: String?, isDefaultIncome: Boolean, isDefaultExpense: Boolean): Result<Category> = withContext(Dispatchers.IO) {
        try {
            // The transaction's own Result becomes the method's return value.
            db.withTransaction { updateCategoryTransaction(uuid, name, iconPath, isDefaultIncome, isDefaultExpense) }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Clears the default income/expense flags on the user's other categories when the given one takes them over.
    private suspend fun clearOtherDefaults(userUuid: String, uuid: String, keepIncome: Boolean, keepExpense: Boolean) {
        // One timestamp is shared by every row changed in this pass.
        val now = LocalDateTime.now()
        // Matching by uuid skips the category itself. For example, with keepIncome true and
        // keepExpense false, a sibling that was the default income loses only that flag.
        db.categoryDao().getAllForUser(userUuid).filter { it.uuid != uuid }.forEach { cat ->
            val newIsDefaultIncome = if (keepIncome) false else cat.isDefaultIncome
            val newIsDefaultExpense = if (keepExpense) false else cat.isDefaultExpense
            val updated = cat.copy(isDefaultIncome = newIsDefaultIncome, isDefaultExpense = newIsDefaultExpense, updatedAt = now)
            if (updated != cat) {
                db.categoryDao().update(updated)
            }
        }
    }

    suspend fun deleteCategory(uuid: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // A throw from the delete rolls back the whole transaction and is caught below.
            db.withTransaction { deleteCategoryTransaction(uuid) }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun moveCategory(uuid: String, delta: Int): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            db.withTransaction { moveCategoryTransaction(uuid, delta) }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
