/*
 * Records a user's scenario by uuid and creation time; it is active by default.
 */
package ru.pritabex.apprageledger.model.entity

import java.time.LocalDateTime

data class Scenario(
    val uuid: String,
    val userLogin: String,
    val createdAt: LocalDateTime,
    val isActive: Boolean = true
)
