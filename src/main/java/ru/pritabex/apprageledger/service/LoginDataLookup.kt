/*
 * Calls the repository login with a login and hash, returning its result unchanged.
 */
package ru.pritabex.apprageledger.service

class LoginDataLookup(
    private val service: UserService,
    private val login: String,
    private val hash: String
)  {
    suspend operator fun invoke() = service.repository.login(login, hash)
}
