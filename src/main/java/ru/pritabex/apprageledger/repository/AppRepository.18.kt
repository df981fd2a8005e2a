/*
 * Wraps the database's tracked-subscription, warranty and category DAOs in suspend functions that
 * each switch to Dispatchers.IO, so callers on the main thread never block on database work. Every
 * call is scoped by a user login, and every write first stamps the current local time before
 * handing it to the DAO.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.model.entity.Warranty

class AppRepository(private val db: AppDatabase) {

    //region Tracked subscriptions

    suspend fun deleteTrackedSubscription(id: Long, login: String): Unit =
        withContext(Dispatchers.IO) {
            val time = LocalDateTime.now()
            // This pairs with restoreTrackedSubscription, which passes the same id and login with
            // a fresh timestamp to the DAO's restore.
            db.trackedSubscriptionDao().markDeleted(id, login, time)
        }

    suspend fun restoreTrackedSubscription(id: Long, login: String): Unit =
        withContext(Dispatchers.IO) {
            val time = LocalDateTime.now()
            db.trackedSubscriptionDao().restore(id, login, time)
        }

    //endregion

    //region Warranties

    suspend fun getWarranties(login: String): List<Warranty> =
        withContext(Dispatchers.IO) { db.warrantyDao().getActive(login) }

    suspend fun getWarranty(id: Long, login: String): Warranty? =
        withContext(Dispatchers.IO) { db.warrantyDao().getById(id, login) }

    suspend fun saveWarranty(warranty: Warranty): Long =
        withContext(Dispatchers.IO) {
            // The time on the incoming warranty is always replaced with now through copy, so
            // callers cannot choose it. The returned Long is whatever the DAO's save yields.
            db.warrantyDao().save(warranty.copy(time = LocalDateTime.now()))
        }

    suspend fun deleteWarranty(id: Long, login: String): Unit =
        withContext(Dispatchers.IO) {
            val time = LocalDateTime.now()
            db.warrantyDao().markDeleted(id, login, time)
        }

    suspend fun restoreWarranty(id: Long, login: String): Unit =
        withContext(Dispatchers.IO) {
            val time = LocalDateTime.now()
            db.warrantyDao().restore(id, login, time)
        }

    //endregion

    //region Categories

    suspend fun getAllCategoriesSortedOrder(login: String): List<Category> =
        withContext(Dispatchers.IO) {
            // Both category getters pass the login and the DAO result through
            // limitVisibleCategories. The only difference between them is which DAO query supplies
            // the list.
            val list = db.categoryDao().getActiveForUser(login)
            limitVisibleCategories(login, list)
        }

    suspend fun getAllCategoriesSortedName(login: String): List<Category> =
        withContext(Dispatchers.IO) {
            val list = db.categoryDao().getActiveForUserByName(login)
            limitVisibleCategories(login, list)
        }

    //endregion

}
