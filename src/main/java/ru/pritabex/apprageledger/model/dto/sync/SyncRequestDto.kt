/*
 * Carries what the client sends to the server for a sync: the login, a sync timestamp, local
 * accounts, cash flows and repeat metadata, and optional categories, notification settings,
 * reminders, cashback categories and a feature payload. Like the server response, it relies on
 * Java serialization of all nested types.
 */
package ru.pritabex.apprageledger.model.dto.sync

import java.io.Serializable
import java.time.LocalDateTime
import ru.pritabex.apprageledger.model.dto.NotificationSettingsDto
import ru.pritabex.apprageledger.model.dto.ReminderDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.CashbackCategory
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.model.entity.MetadataRepeat

/**
 * syncDate is a LocalDateTime, so it carries no zone or offset; both sides must read it in the
 * same time zone. Every field after metadataRepeats has a default and may be left out.
 */
data class SyncRequestDto(
    val login: String,
    val syncDate: LocalDateTime,
    val accounts: List<Account>,
    val cashFlows: List<CashFlow>,
    val metadataRepeats: List<MetadataRepeat>,
    val categories: List<Category> = emptyList(),
    val notificationSettings: NotificationSettingsDto? = null,
    val reminders: List<ReminderDto> = emptyList(),
    /** UUID удалённых напоминаний */
    val removedReminderUuids: List<String> = emptyList(),
    val cashbackCategories: List<CashbackCategory> = emptyList(),
    val featurePayload: String? = null
) : Serializable
