/*
 * Inserts or updates a cashback category, always clearing its deleted flag and stamping updatedAt.
 */
package ru.pritabex.apprageledger.repository

import java.time.LocalDateTime

import ru.pritabex.apprageledger.model.entity.CashbackCategory

internal suspend fun AppRepository.saveCashbackCategory(item: CashbackCategory): Long {
    val entity = item.copy(lastDate = LocalDateTime.now(), isDelete = false)
    // An id of 0 means a new row, which gets the id the insert returns; otherwise the existing id
    // is returned.
    return if (entity.id == 0L) {
        db.cashbackCategoryDao().insert(entity)
    } else {
        db.cashbackCategoryDao().update(entity)
        entity.id
    }
}
