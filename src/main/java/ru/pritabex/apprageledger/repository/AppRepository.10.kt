/*
 * Gives callers suspend-only access to credits, their early repayments and payment overrides, with
 * every DAO call moved off the caller's thread. Saving a credit or an early repayment first reads
 * the stored row, then writes, then hands both the old and new versions to a sync step. Payment
 * overrides are read for the whole login and narrowed to one credit in memory.
 */
package ru.pritabex.apprageledger.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.pritabex.apprageledger.dao.AppDatabase
import ru.pritabex.apprageledger.model.entity.Credit
import ru.pritabex.apprageledger.model.entity.CreditEarlyRepayment
import ru.pritabex.apprageledger.model.entity.CreditPaymentOverride

// Suspending operations that read, save, move, and delete credits, early repayments and
// payment overrides, each run on the IO dispatcher through the database's credit DAO.
class AppRepository(private val db: AppDatabase) {

    suspend fun saveCredit(credit: Credit) = withContext(Dispatchers.IO) {
        // При создании нового кредита (uuid пустой) синхронизация с заметкой не
        // выполняется.
        val isNew = credit.uuid.isBlank()
        // The snapshot is read before the write, so it still holds the previous field values. It
        // is null when the uuid is blank or no row matches this login.
        val existing = if (isNew) null
        else db.creditDao().getByUuid(credit.uuid, credit.login)
        // Insert versus update depends on id alone, not on the uuid check. A new row's generated
        // id is copied into the returned object, e.g. id 0 is inserted, the DAO returns 7, and
        // saved.id is 7.
        val saved = if (credit.id == 0L) db.creditDao().insert(credit).let { credit.copy(id = it) }
        else { db.creditDao().update(credit); credit }
        if (!isNew) syncCreditToNote(existing, saved)
        // The result is the row id, whether it already existed or was just generated.
        saved.id
    }

    suspend fun saveEarlyRepayment(item: CreditEarlyRepayment) = withContext(Dispatchers.IO) {
        // При создании нового досрочного платежа (uuid пустой) синхронизация с заметкой
        // не выполняется.
        val isNew = item.uuid.isBlank()
        val existing = if (isNew) null
        else db.creditDao().getEarlyRepayment(item.uuid, item.login)
        val saved = if (item.id == 0L) db.creditDao().insertEarlyRepayment(item).let { item.copy(id = it) }
        else { db.creditDao().updateEarlyRepayment(item); item }
        if (!isNew) {
            // The sync step needs the parent credit. If it is not found for this login, the sync
            // is skipped, but the repayment stays saved.
            val credit = db.creditDao().getByUuid(saved.creditUuid, saved.login)
            if (credit != null) syncEarlyRepaymentToNote(existing, saved, credit)
        }
        saved.id
    }
}
