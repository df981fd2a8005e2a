/*
 * Holds login results and runs the user service's primary sync when called as a function.
 */
package ru.pritabex.apprageledger.service

import ru.pritabex.apprageledger.model.dto.sync.PrimarySyncFromServer

/** Runs the primary sync with the data the server returned on login. */
class AuthenticatedSync(
    private val service: UserService,
    private val loginData: PrimarySyncFromServer,
    private val serverHash: String,
    private val serverSalt: String
) {
    suspend operator fun invoke() {
        // Passes the hash and salt through unchanged, after the login data.
        service.syncService.primarySync(loginData, serverHash, serverSalt)
    }
}
