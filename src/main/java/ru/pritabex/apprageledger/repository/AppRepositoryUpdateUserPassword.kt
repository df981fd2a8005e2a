/*
 * Overwrites the user's hash and salt in place, then saves it and returns the update count.
 */
package ru.pritabex.apprageledger.repository

import ru.pritabex.apprageledger.model.entity.User

internal suspend fun AppRepository.updateUserPassword(user: User, newHash: String, newSalt: String): Int {
    user.hash = newHash
    user.salt = newSalt
    return db.userDao().updateUser(user)
}
