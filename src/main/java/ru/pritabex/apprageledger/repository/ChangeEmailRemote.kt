/*
 * Saves an updated user row in a transaction on the IO dispatcher and returns the DAO's Int
 * result, and exceptions reach the caller.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.model.entity.User

suspend fun AppRepository.changeEmailRemote(updated: User): Int =
    withContext(Dispatchers.IO) {
        db.withTransaction {
            db.userDao().updateUser(updated)
        }
    }
