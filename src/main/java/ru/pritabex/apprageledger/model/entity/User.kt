/*
 * Holds one user's account record, with credentials, subscription, registration and consent state,
 * and converts it to a UserDto.
 */
package ru.pritabex.apprageledger.model.entity

import java.time.LocalDate
import java.time.LocalDateTime
import ru.pritabex.apprageledger.constants.SubscriptionType
import ru.pritabex.apprageledger.model.dto.UserDto

/**
 * Only hash, salt, syncDate, regComplete and simpleReg can change; a new user defaults to a FREE
 * subscription with no end date.
 */
data class User(
    val login: String,
    var hash: String,
    var salt: String,
    val email: String?,
    var syncDate: LocalDateTime,
    val subscription: SubscriptionType = SubscriptionType.FREE,
    val subscriptionUntil: LocalDate? = null,
    var regComplete: Boolean,
    var simpleReg: Boolean,
    val createDate: LocalDateTime,
    val consentVersion: String? = null,
    val consentAcceptedAt: LocalDateTime? = null,
    val subscriptionVersion: Int = 0,
    val isCreator: Boolean = false,
    val serverAccountCreated: Boolean = false,
    val restorePending: Boolean = false
) {
    /**
     * Leaves out hash, salt, syncDate and createDate; arguments are positional, so their order
     * must match UserDto's constructor.
     */
    fun toDto() = UserDto(
        login, subscription, subscriptionUntil, consentVersion, consentAcceptedAt, simpleReg, regComplete, email, subscriptionVersion, isCreator, serverAccountCreated, restorePending
    )
}
