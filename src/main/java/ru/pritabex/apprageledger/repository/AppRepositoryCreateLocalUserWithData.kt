/*
 * Registers a new local user and seeds their data. It rejects a taken login, builds the user, a
 * master account and five sample entries in memory, then writes them in order: the user, an
 * optional consent record, the account and entries, the profile, notification settings and
 * reminders, and finally the basic categories. Rows that depend on the login or the account UUID
 * are written after the rows they refer to.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

import ru.pritabex.apprageledger.constants.CategoryDefaults
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.dto.CashFlowDto
import ru.pritabex.apprageledger.model.entity.Account
import ru.pritabex.apprageledger.model.entity.Category
import ru.pritabex.apprageledger.model.entity.LegalConsent
import ru.pritabex.apprageledger.model.entity.NotificationSettings
import ru.pritabex.apprageledger.model.entity.Profile
import ru.pritabex.apprageledger.model.entity.Reminder
import ru.pritabex.apprageledger.model.entity.User

suspend fun AppRepository.createLocalUserWithData(
    login: String,
    hash: String,
    salt: String,
    isSimpleReg: Boolean,
    consentVersion: String? = null,
    consentAcceptedAt: LocalDateTime? = null,
): User {
    // A duplicate login throws IllegalStateException from error(), before anything is written.
    if (db.userDao().isLoginExists(login)) error("Пользователь уже существует")
    val now = LocalDateTime.now()
    val user = User(
        login,
        hash,
        salt,
        null,
        now,
        SubscriptionType.FREE,
        null,
        false,
        isSimpleReg,
        now,
        consentVersion,
        consentAcceptedAt,
    )
    // The random UUID links the account to the sample entries and to the profile's active account.
    val account = Account(
        uuid = java.util.UUID.randomUUID().toString(),
        label = "Мастер-счёт",
        currency = "₽",
        userLogin = login,
        isDelete = false,
        lastDate = now,
    )
    // The five sample entries are all dated today and total zero: 150 + 100 + 50 − 200 − 100 = 0.
    val cashFlows = listOf(
        CashFlowDto(date = java.time.LocalDate.now(), description="Нажми на \"+\" или дважды на ячейку дня для создания записи", category="Дом", units=150).toEntity(account.uuid),
        CashFlowDto(date = java.time.LocalDate.now(), description="Нажми на дату сверху дважды для перехода к текущему дню", category="Путешествия", units=100).toEntity(account.uuid),
        CashFlowDto(date = java.time.LocalDate.now(), description="Нажми на дату сверху для выбора даты", category="Накопления", units=50).toEntity(account.uuid),
        CashFlowDto(date = java.time.LocalDate.now(), description="Подтверждай свайпом вправо", category="Услуги", units=-200).toEntity(account.uuid),
        CashFlowDto(date = java.time.LocalDate.now(), description="Удаляй свайпом влево", category="Текучка", units=-100).toEntity(account.uuid),
    )
    db.userDao().insertUser(user)
    // A consent row is written only when the version is non-blank and a timestamp is given.
    // Otherwise the user row still keeps whatever values were passed in.
    if (!consentVersion.isNullOrBlank() && consentAcceptedAt != null) {
        db.legalConsentDao().insert(
            LegalConsent(
                userLogin = login,
                documentVersion = consentVersion,
                acceptedAt = consentAcceptedAt,
                source = "registration",
            )
        )
    }
    // The account is inserted before the entries that carry its UUID.
    db.accountDao().insert(account)
    db.cashFlowDao().insertAll(cashFlows)

        // The profile makes the new account the active one and copies its label.
        db.profileDao().insert(
            Profile(
                login = user.login,
                lastAccGuid = account.uuid,
                lastAccName = account.label,
            )
        )

        db.notificationDao().upsertSettings(
            NotificationSettings(login, true, true)
        )
        // Two daily reminders are created, at 12:00 and 21:00.
        db.notificationDao().insertReminder(
            Reminder(userLogin=login, hour=12, minute=0)
        )
        db.notificationDao().insertReminder(
            Reminder(userLogin=login, hour=21, minute=0)
        )

        // Вставка базовых категорий
        db.categoryDao().insertAll(
            CategoryDefaults.BASIC.map {
                // Each CategoryDefaults.BASIC entry becomes one basic category, keeping its
                // order, icon and default flags.
                Category(
                    userLogin = user.login,
                    name = it.name,
                    order = it.order,
                    iconPath = it.iconPath,
                    isBasic = it.isBasic,
                    isDefaultIncome = it.isDefaultIncome,
                    isDefaultExpense = it.isDefaultExpense
                )
            }
        )

    // Returns the User object built in this function.
    return user
}
