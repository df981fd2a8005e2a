/*
 * Password change request carrying the old hash, the new hash and the new salt that goes with it.
 */
package ru.pritabex.apprageledger.model.dto.auth

data class ChangePasswordRequestDto(
    val oldHash: String,
    val newHash: String,
    val newSalt: String
)
