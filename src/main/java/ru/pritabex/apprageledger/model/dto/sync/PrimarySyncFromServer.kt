/*
 * Holds the full snapshot the server returns for a primary sync: the user, accounts, cash flows
 * and repeat metadata, plus optional categories, notification settings, reminders, cashback
 * categories, tokens and a feature payload. It implements java.io.Serializable, so Java
 * serialization of an instance succeeds only if every referenced entity and DTO type is
 * serializable too.
 */
package ru.pritabex.apprageledger.model.dto.sync

import java.io.Serializable
import ru.pritabex.apprageledger.model.dto.NotificationSettingsDto
import ru.pritabex.apprageledger.model.dto.ReminderDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.CashbackCategory
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.model.entity.MetadataRepeat
import ru.pritabex.apprageledger.model.entity.User

/**
 * Only user, accounts, cashFlows and metadataRepeats lack defaults and must always be given; the
 * rest fall back to empty lists, null or zero when omitted.
 */
data class PrimarySyncFromServer(
    val user: User,
    val accounts: List<Account>,
    val cashFlows: List<CashFlow>,
    val metadataRepeats: List<MetadataRepeat>,
    val categories: List<Category> = emptyList(),
    val notificationSettings: NotificationSettingsDto? = null,
    val reminders: List<ReminderDto> = emptyList(),
    val cashbackCategories: List<CashbackCategory> = emptyList(),
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val expiresIn: Long = 0,
    val featurePayload: String? = null
) : Serializable
