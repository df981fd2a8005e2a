/*
 * Loads the User for a stored session's login, using the same repository lookup as
 * loadUserByLogin.
 */
package ru.pritabex.apprageledger.service

import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.security.CredentialStore

suspend fun UserService.loadLocalUser(session: CredentialStore.StoredSession): User? =
    repository.getUserByLogin(session.login)
