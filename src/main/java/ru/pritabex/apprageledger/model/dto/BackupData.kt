package ru.pritabex.apprageledger.model.dto

import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.CashFlow
import ru.pritabex.apprageledger.model.entity.CashbackCategory
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.model.entity.ChallengeParticipation
import ru.pritabex.apprageledger.model.entity.Credit
import ru.pritabex.apprageledger.model.entity.CreditEarlyRepayment
import ru.pritabex.apprageledger.model.entity.MetadataRepeat
import ru.pritabex.apprageledger.model.entity.NotificationSettings
import ru.pritabex.apprageledger.model.entity.Profile
import ru.pritabex.apprageledger.model.entity.Reminder
import ru.pritabex.apprageledger.model.entity.TrackedSubscription
import ru.pritabex.apprageledger.model.entity.Warranty

/** Снимок данных пользователя для бэкапа. */
data class BackupData(
    val format: String = "grossbuh-backup",
    val formatVersion: Int = 1,
    val createdAt: String = "",
    val login: String = "",
    val accounts: List<Account> = emptyList(),
    val cashFlows: List<CashFlow> = emptyList(),
    val metadataRepeats: List<MetadataRepeat> = emptyList(),
    val categories: List<Category> = emptyList(),
    val cashbackCategories: List<CashbackCategory> = emptyList(),
    val credits: List<Credit> = emptyList(),
    val creditEarlyRepayments: List<CreditEarlyRepayment> = emptyList(),
    val challengeParticipations: List<ChallengeParticipation>? = emptyList(),
    val warranties: List<Warranty>? = emptyList(),
    val trackedSubscriptions: List<TrackedSubscription>? = emptyList(),
    val reminders: List<Reminder> = emptyList(),
    val notificationSettings: NotificationSettings? = null,
    val profile: Profile? = null
)
