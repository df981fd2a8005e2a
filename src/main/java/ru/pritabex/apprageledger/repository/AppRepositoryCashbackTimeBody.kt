/*
 * Checks that the cashback reminder day and time are in range, then runs the checked update inside
 * one Room transaction. The settings creation and the time change therefore succeed or fail
 * together.
 */
package ru.pritabex.apprageledger.repository

import androidx.room.withTransaction

suspend fun AppRepository.cashbackReminderTimeBody(login: String, day: Int, hour: Int, minute: Int) {
    require(day in 1..31 && hour in 0..23 && minute in 0..59) { "Некорректная дата или время" }
    db.withTransaction { cashbackTimeTransactionBody(login, day, hour, minute) }
}
