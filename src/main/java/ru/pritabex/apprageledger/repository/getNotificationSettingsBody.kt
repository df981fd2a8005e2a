/*
 * Returns notification settings for a login by delegating to ensureNotificationSettings.
 */
package ru.pritabex.apprageledger.repository

import ru.pritabex.apprageledger.model.entity.NotificationSettings

internal suspend fun AppRepository.getNotificationSettingsBody(login: String): NotificationSettings {
    return ensureNotificationSettings(login)
}
