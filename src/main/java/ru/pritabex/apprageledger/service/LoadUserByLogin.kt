/*
 * Looks up the User matching a stored session's login through the repository.
 */
package ru.pritabex.apprageledger.service

import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.security.CredentialStore

suspend fun UserService.loadUserByLogin(session: CredentialStore.StoredSession): User? =
    repository.getUserByLogin(session.login)
