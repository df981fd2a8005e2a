/*
 * Bundles challenge info, an optional participation record and an availability flag for
 * ChallengeAdapter's rows.
 */
package ru.pritabex.apprageledger.adapter

import ru.pritabex.apprageledger.challenge.ChallengeInfo
import ru.pritabex.apprageledger.model.entity.ChallengeParticipation

data class ChallengeCard(
    val info: ChallengeInfo,
    val participation: ChallengeParticipation?,
    val available: Boolean
)
