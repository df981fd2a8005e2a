/*
 * Serializable profile data whose last-account pair can be changed.
 */
package ru.pritabex.apprageledger.model.dto

import java.io.Serializable

import ru.pritabex.apprageledger.model.entity.Profile

data class ProfileDto(
    val login: String,
    var lastAccGuid: String,
    var lastAccName: String,
) : Serializable {
    /**
     * Fields are passed by position, so their order must match Profile's constructor.
     */
    fun toEntity() = Profile(login, lastAccGuid, lastAccName)
}
