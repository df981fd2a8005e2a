/*
 * Recomputes a challenge participation's streak and last active date from its account's daily sums
 * since joining, and saves the result only if either value changed.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDate
import ru.pritabex.apprageledger.model.entity.ChallengeParticipation

internal suspend fun AppRepository.refreshChallengeBlock(
    participation: ChallengeParticipation
): ChallengeParticipation {
    val today = LocalDate.now()
    val joinedDate = participation.joinedAt.toLocalDate()
    val activeDays = db.cashFlowDao()
        .getDailySums(participation.accountUuid, joinedDate, today)
        .filter { it.units > 0 }
        .map { it.date }
        .toSet()

    // Count consecutive active days backwards, starting today or yesterday
    var cursor = if (activeDays.contains(today)) today else today.minusDays(1)
    var streak = 0
    // The loop stops at the join date or at the first day without positive units; days active
    // today, yesterday and three days ago give a streak of 2.
    while (!cursor.isBefore(joinedDate) && activeDays.contains(cursor)) {
        streak++
        cursor = cursor.minusDays(1)
    }

    val updated = participation.copy(
        streakDays = streak,
        lastTopUpDate = activeDays.maxOrNull()
    )

    if (updated != participation) {
        db.challengeDao().save(updated)
    }
    return updated
}
