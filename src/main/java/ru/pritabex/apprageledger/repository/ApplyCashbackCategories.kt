/*
 * Writes a batch of cashback categories through the DAO's upsert on the IO dispatcher, and skips
 * the call for an empty list.
 */
package ru.pritabex.apprageledger.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.model.entity.CashbackCategory

suspend fun AppRepository.applyCashbackCategories(items: List<CashbackCategory>) {
    withContext(Dispatchers.IO) {
        if (items.isNotEmpty()) {
            db.cashbackCategoryDao().upsertAll(items)
        }
    }
}
