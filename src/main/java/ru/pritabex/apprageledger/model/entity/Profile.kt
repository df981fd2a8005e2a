/*
 * Pairs a login with mutable lastAccGuid and lastAccName; toDto copies all three.
 */
package ru.pritabex.apprageledger.model.entity

import ru.pritabex.apprageledger.model.dto.ProfileDto

data class Profile(
    val login: String,
    var lastAccGuid: String,
    var lastAccName: String,
) {
    fun toDto() = ProfileDto(login, lastAccGuid, lastAccName)
}
