package ru.pritabex.apprageledger.model.entity

import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID

/** Участие пользователя в челлендже. */
data class ChallengeParticipation(
    val id: Long = 0,

    val uuid: String = UUID.randomUUID().toString(),
    val userLogin: String,
    val challengeKey: String,
    val accountUuid: String,
    val joinedAt: LocalDateTime = LocalDateTime.now(),
    val streakDays: Int = 0,
    val lastTopUpDate: LocalDate? = null,

    val isDelete: Boolean = false
)
