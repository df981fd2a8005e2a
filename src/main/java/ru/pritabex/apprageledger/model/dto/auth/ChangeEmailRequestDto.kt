/*
 * Request body carrying a new email address; the email field is nullable, so it may be sent as
 * null.
 */
package ru.pritabex.apprageledger.model.dto.auth

data class ChangeEmailRequestDto(
    val email: String?
)
