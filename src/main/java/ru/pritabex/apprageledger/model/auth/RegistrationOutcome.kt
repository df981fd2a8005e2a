/*
 * Holds a registered user together with a flag saying whether the server sync happened.
 */
package ru.pritabex.apprageledger.model.auth

import ru.pritabex.apprageledger.model.entity.User

data class RegistrationOutcome(
    val user: User,
    val serverSynced: Boolean
)
