/*
 * Checks the amount, that the two accounts differ and the repeat count, then runs
 * TransferSeriesBody inside a Room transaction and returns its result. Any exception, whether from
 * a failed require or thrown by the body, is returned as Result.failure instead of being thrown.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction
import java.time.LocalDate

/** Пересоздание серии переводов в одной транзакции БД. */
internal class TransferSeriesTransaction(
    private val repository: AppRepository,
    private val seriesId: String,
    private val description: String?,
    private val fromAccountId: String,
    private val toAccountId: String,
    private val period: String,
    private val isLimit: Boolean,
    private val count: Int,
    private val date: LocalDate,
    private val amount: Int
) {
    suspend operator fun invoke(): Result<Unit> = try {
        require(amount > 0) { "Сумма должна быть больше нуля" }
        // For example, count 1 is rejected. Count 100 passes only when isLimit is false.
        require(fromAccountId != toAccountId) { "Выберите разные счета" }
        // Верхний предел проверяется только для серии с ограничением
        require(count >= 2 && (!isLimit || count <= 60)) { "От 2 до 60 повторов" }
        // Room rolls the transaction back if the block throws, so an error in the body undoes all
        // of its writes.
        repository.db.withTransaction {
            TransferSeriesBody(
                repository,
                seriesId,
                description,
                fromAccountId,
                toAccountId,
                period,
                isLimit,
                count,
                date,
                amount
            ).invoke()
        }
    } catch (e: Exception) {
        Result.failure(e)
    }
}
