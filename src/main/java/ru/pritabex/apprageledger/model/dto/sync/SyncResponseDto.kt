/*
 * Carries the result of a sync as one Serializable value: the sync timestamp and the full lists of
 * accounts, cash flows and repeat metadata, plus optional categories, notification settings,
 * reminders, cashback categories and subscription details. Only the first four fields must be
 * supplied; the rest default to empty lists or null, so a response can leave them out.
 */
package ru.pritabex.apprageledger.model.dto.sync

import java.io.Serializable
import java.time.LocalDate
import java.time.LocalDateTime

import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.dto.NotificationSettingsDto
import ru.pritabex.apprageledger.model.dto.ReminderDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.CashbackCategory
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.model.entity.MetadataRepeat

/**
 * Being a data class, two responses are equal only when every field matches, lists compared
 * element by element.
 */
data class SyncResponseDto(
    val syncDate: LocalDateTime,
    val accounts: List<Account>,
    val cashFlows: List<CashFlow>,
    val metadataRepeats: List<MetadataRepeat>,
    val categories: List<Category> = emptyList(),
    val notificationSettings: NotificationSettingsDto? = null,
    val reminders: List<ReminderDto> = emptyList(),
    val cashbackCategories: List<CashbackCategory> = emptyList(),
    val subscription: SubscriptionType? = null,
    val subscriptionUntil: LocalDate? = null,
    val subscriptionVersion: Int? = null,
    val featurePayload: String? = null
) : Serializable
