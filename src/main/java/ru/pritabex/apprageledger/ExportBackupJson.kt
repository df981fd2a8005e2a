/*
 * Creates a repository on this activity and returns the backup text exported for the current
 * user's login.
 */
package ru.pritabex.apprageledger

import ru.pritabex.apprageledger.repository.AppRepository

internal suspend fun CalendarActivity.exportBackupJson(): String {
    val repository = AppRepository(this)
    return repository.exportBackup(userDto.login)
}
