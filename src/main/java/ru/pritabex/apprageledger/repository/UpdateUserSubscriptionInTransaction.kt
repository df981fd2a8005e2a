/*
 * Looks up a user by login and saves a copy carrying the new subscription. It throws
 * IllegalStateException when no user has that login, so the caller's transaction can roll back.
 */
package ru.pritabex.apprageledger.repository

import ru.pritabex.apprageledger.constants.SubscriptionType

// Expected to run inside the caller's database transaction
internal suspend fun AppRepository.updateUserSubscriptionInTransaction(login: String, subscription: SubscriptionType) =
    db.userDao().getUserByLogin(login)?.let { user ->
        val updatedUser = user.copy(subscription = subscription)
        db.userDao().updateUser(updatedUser)
    } ?: throw IllegalStateException("Пользователь не найден")
