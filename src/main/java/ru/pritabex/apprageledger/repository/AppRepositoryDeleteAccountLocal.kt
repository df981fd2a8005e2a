/*
 * Removes the user row for the given login from the local database.
 */
package ru.pritabex.apprageledger.repository

internal suspend fun AppRepository.deleteAccountLocalBody(login: String) {
    db.userDao().deleteByLogin(login)
}
