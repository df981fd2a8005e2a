/*
 * Asks the repository for a password's hash under a salt the caller already holds.
 */
package ru.pritabex.apprageledger.service

class ServerHashLookup(
    private val service: UserService,
    private val password: String,
    private val salt: String)
{
    suspend operator fun invoke() = service.repository.getHashWithKnownSalt(password, salt)
}
