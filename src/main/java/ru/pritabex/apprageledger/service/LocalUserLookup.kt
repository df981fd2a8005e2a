/*
 * Fetches the local user for a login from the repository, as a nullable User.
 */
package ru.pritabex.apprageledger.service

import ru.pritabex.apprageledger.model.entity.User

class LocalUserLookup (
    private val service: UserService,
    private val login: String
) {
    suspend operator fun invoke(): User? = service.repository.getUserByLogin(login)
}
