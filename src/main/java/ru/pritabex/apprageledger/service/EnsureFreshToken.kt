/*
 * Delegates to the repository's access-token freshness check and returns its Boolean result
 * unchanged.
 */
package ru.pritabex.apprageledger.service

suspend fun UserService.ensureFreshToken(): Boolean {
    return repository.ensureFreshAccessToken()
}
