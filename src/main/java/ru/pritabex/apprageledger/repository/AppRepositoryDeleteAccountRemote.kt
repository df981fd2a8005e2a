/*
 * Removes the user row for the login through the local user DAO.
 */
package ru.pritabex.apprageledger.repository

internal suspend fun AppRepository.deleteAccountRemoteBody(login: String) {
    db.userDao().deleteByLogin(login)
}
