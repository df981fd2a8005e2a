/*
 * Wraps the AppDatabase DAOs in suspend functions that run metadata-repeat and profile reads and
 * writes on Dispatchers.IO, so callers on other dispatchers are not blocked. It also reads a
 * user's subscription flag for notification management, either as a throwing precondition or as a
 * plain boolean. The only state is the shared db.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.MetadataRepeat
import ru.pritabex.apprageledger.model.entity.Profile

class AppRepository(
    private val db: AppDatabase,
) {
    /**
     * Returns normally only when the user exists and the subscription allows it. Otherwise it
     * throws IllegalStateException. Unlike the other methods, it calls the DAO on the caller's
     * dispatcher.
     */
    private suspend fun requireNotificationManagement(login: String) {

        val user = db.userDao().getUserByLogin(login)

        checkNotNull(user) {
            "Пользователь не найден"
        }

        check(user.subscription.canManageNotifications) {
            "Доступно с подпиской"
        }

    }

    suspend fun canManageNotifications(
        login: String,
    ): Boolean {
        val user = db.userDao().getUserByLogin(login)

        // A missing user or a null subscription gives false, so an unknown login is treated like
        // one without the subscription.
        return user?.subscription?.canManageNotifications ?: false
    }

    private companion object {
        const val MAX_CATEGORY_NAME_LENGTH = 30
    }

    /**
     * Length is checked after trimming. "  Food  " returns "Food". A blank name, or a trimmed name
     * over 30 characters, throws IllegalArgumentException.
     */
    private fun validateCategoryName(name: String): String {
        val normalizedName = name.trim()
        require(normalizedName.isNotEmpty()) { "Введите название категории" }
        require(normalizedName.length <= MAX_CATEGORY_NAME_LENGTH) { "Название не более $MAX_CATEGORY_NAME_LENGTH символов" }
        return normalizedName
    }


    suspend fun getMetadataRepeatAfterDate(lastDate: LocalDateTime): List<MetadataRepeat> =
        withContext(Dispatchers.IO) {
            db.metadataRepeatDao().getMetadataRepeatAfterDate(lastDate)
        }

    suspend fun getMetadataRepeatById(id: String): MetadataRepeat =
        withContext(Dispatchers.IO) {
            db.metadataRepeatDao().getMetadataRepeatById(id)
        }

    suspend fun insertMetadataRepeat(metadataRepeat: MetadataRepeat) {
        withContext(Dispatchers.IO) {
            db.metadataRepeatDao().insert(metadataRepeat)
        }
    }

    suspend fun insertAllMetadataRepeats(metadataRepeats: List<MetadataRepeat>) {
        withContext(Dispatchers.IO) {
            db.metadataRepeatDao().insertAll(metadataRepeats)
        }
    }

    suspend fun updateMetadataRepeatDeleteStatusByGroup(
        groupUuid: String,
        lastDate: LocalDateTime
    ) {
        withContext(Dispatchers.IO) {
            db.metadataRepeatDao().updateDeleteStatusByGroup(groupUuid, lastDate)
        }
    }

    /**
     * The return type is whatever profileDao().getByLogin returns.
     */
    suspend fun getProfileByLogin(login: String) = withContext(Dispatchers.IO) {
        db.profileDao().getByLogin(login)
    }

    suspend fun insertProfile(profile: Profile) {
        withContext(Dispatchers.IO) {
            db.profileDao().insert(profile)
        }
    }
}
