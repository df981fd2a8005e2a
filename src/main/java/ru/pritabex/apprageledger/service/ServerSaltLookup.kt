/*
 * Asks the repository for the salt recorded for a login.
 */
package ru.pritabex.apprageledger.service

class ServerSaltLookup(
    private val service: UserService,
    private val login: String
) {
    suspend operator fun invoke() = service.repository.getUserSalt(login)
}
