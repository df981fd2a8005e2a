/*
 * Marks a user as registered and saves the user with a fresh sync time.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

import ru.pritabex.apprageledger.model.entity.User

/**
 * Отметить регистрацию завершённой и обновить дату синхронизации.
 * Возвращает результат обновления пользователя в базе.
 */
suspend fun AppRepository.completeRegistration(user: User): Int {
    // This changes the caller's object itself, not a copy.
    user.regComplete = true
    user.syncDate = LocalDateTime.now()
    return db.userDao().updateUser(user)
}
