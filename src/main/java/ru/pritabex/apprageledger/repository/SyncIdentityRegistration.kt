/*
 * Flags a stored user's registration as complete, found by login.
 */
package ru.pritabex.apprageledger.repository

import ru.pritabex.apprageledger.model.entity.User

/** Отметить регистрацию учётки как завершённую при подтверждении идентичности. */
internal suspend fun AppRepository.syncIdentityRegistration(user: User) {
    val existing = db.userDao().getUserByLogin(user.login) ?: return
    // This updates the stored row, not the argument, and an unknown login returns early.
    db.userDao().updateUser(existing.copy(regComplete = true))
}
