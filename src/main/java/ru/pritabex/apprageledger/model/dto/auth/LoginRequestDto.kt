/*
 * Serializable login request that pairs a login name with a hash value.
 */
package ru.pritabex.apprageledger.model.dto.auth

import java.io.Serializable

data class LoginRequestDto(val login: String, val hash: String) : Serializable
