/*
 * Checks a typed password against the hash and salt stored on a local user, through the
 * repository.
 */
package ru.pritabex.apprageledger.service

import ru.pritabex.apprageledger.model.entity.User

class IsPasswordCorrect(
    private val service: UserService,
    private val password: String,
    private val localUser: User
) {
    suspend operator fun invoke(): Boolean =
        service.repository.verifyPassword(password, localUser.hash, localUser.salt)
}
