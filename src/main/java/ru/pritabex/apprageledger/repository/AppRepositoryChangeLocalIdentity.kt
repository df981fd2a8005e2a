/*
 * Changes the login and optional email of a local user that is neither a guest nor already synced,
 * returning the updated User or a failure. Input is trimmed and validated, then checked for
 * clashes with other users on the device before anything is written. All writes share one Room
 * transaction, and any thrown exception becomes a failure result.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import java.time.LocalDateTime
import ru.pritabex.apprageledger.model.entity.User
import ru.pritabex.apprageledger.utils.IdentityValidator

internal suspend fun AppRepository.changeLocalIdentity(
    oldLogin: String,
    newLogin: String,
    newEmail: String?
): Result<User> {
    return try {
        val login = newLogin.trim()
        // A blank or whitespace-only email becomes null, so "  " clears the email rather than
        // being validated as text.
        val email = newEmail?.trim()?.takeIf { it.isNotEmpty() }

        // Each validator returns an error message or null; a message ends the call with that text
        // as the failure.
        IdentityValidator.validateLogin(login)?.let {
            return Result.failure(IllegalArgumentException(it))
        }
        IdentityValidator.validateEmail(email)?.let {
            return Result.failure(IllegalArgumentException(it))
        }

        val oldUser = db.userDao().getUserByLogin(oldLogin)
            ?: return Result.failure(IllegalStateException("Локальный пользователь не найден"))

        if (oldUser.simpleReg) {
            return Result.failure(IllegalStateException("Гостевой профиль нельзя привязать к серверу"))
        }
        if (oldUser.regComplete) {
            return Result.failure(IllegalStateException("Профиль уже синхронизирован. Смена логина недоступна"))
        }

        // Keeping the same login skips the clash check, since the user's own row would always
        // match.
        if (login != oldUser.login && db.userDao().isLoginExists(login)) {
            return Result.failure(IllegalStateException("Логин уже занят на этом устройстве"))
        }

        val existingEmail = oldUser.email?.trim()?.takeIf { it.isNotEmpty() }
        // Comparing against the stored email ignoring case lets "A@x" replace "a@x" without being
        // reported as taken by the same user.
        if (email != null && !email.equals(existingEmail, ignoreCase = true) && db.userDao().isEmailExists(email)) {
            return Result.failure(IllegalStateException("Почта уже используется на этом устройстве"))
        }

        val newUser = oldUser.copy(
            login = login,
            email = email,
            syncDate = LocalDateTime.now(),
            regComplete = false
        )

        db.withTransaction {
            if (login == oldUser.login) {
                db.userDao().updateUser(newUser)
            } else {
                // A changed login becomes a new user row; dependent records are moved over before the old row is removed
                db.userDao().insertUser(newUser)
                db.accountDao().updateUserLogin(oldUser.login, login)
                db.profileDao().updateLogin(oldUser.login, login)
                db.notificationDao().updateReminderLogin(oldUser.login, login)
                db.notificationDao().updateSettingsLogin(oldUser.login, login)
                db.notificationDao().updateStateLogin(oldUser.login, login)
                db.userDao().deleteUser(oldUser)
            }
        }

        Result.success(newUser)
    } catch (e: Exception) {
        Result.failure(e)
    }
}
