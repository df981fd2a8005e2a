/*
 * Serializable pair of access and refresh tokens, plus an expiresIn value held as a Long.
 */
package ru.pritabex.apprageledger.model.dto.auth

import java.io.Serializable

data class TokenDto(
    val accessToken: String,
    val refreshToken: String,
    val expiresIn: Long
) : Serializable
