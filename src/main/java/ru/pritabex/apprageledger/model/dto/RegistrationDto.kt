/*
 * Bundles a user with the accounts, cash flows and repeat metadata to register together, as one
 * Serializable value.
 */
package ru.pritabex.apprageledger.model.dto

import java.io.Serializable

import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.model.entity.MetadataRepeat
import ru.pritabex.apprageledger.model.entity.User

/**
 * Categories, notification settings and reminders default to empty or null, so callers may leave
 * them out.
 */
data class RegistrationDto(
    val user: User,
    val accounts: List<Account>,
    val cashFlows: List<CashFlow>,
    val metadataRepeats: List<MetadataRepeat>,
    val categories: List<Category> = emptyList(),
    val notificationSettings: NotificationSettingsDto? = null,
    val reminders: List<ReminderDto> = emptyList(),
) : Serializable
