/*
 * Serializable request whose single field is a non-null refresh token.
 */
package ru.pritabex.apprageledger.model.dto.auth

import java.io.Serializable

data class RefreshRequestDto(
    val refreshToken: String
) : Serializable
