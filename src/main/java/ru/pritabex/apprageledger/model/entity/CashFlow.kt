/*
 * Defines the Room table row for a single cash-flow record, keyed by a caller-supplied string
 * uuid, and converts it to a CashFlowDto. With no tableName given, Room names the table after the
 * class, CashFlow.
 */
package ru.pritabex.apprageledger.model.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDate
import java.time.LocalDateTime
import ru.pritabex.apprageledger.model.dto.CashFlowDto

/**
 * The isComplete property is stored in the column named is_income.
 */
@Entity
data class CashFlow (
    @PrimaryKey
    val uuid: String,
    @ColumnInfo(name = "uuid_group")var uuidGroup: String? = null,
    @ColumnInfo(name = "date_cash_flow") var date: LocalDate,
    var description: String,
    val category: String,
    var units: Int = 0,
    @ColumnInfo(name = "is_income") val isComplete: Boolean,
    @ColumnInfo(name = "account_uuid") val accountId: String,
    @ColumnInfo(name = "is_delete") val isDelete: Boolean,
    @ColumnInfo(name = "remind_on_date") val remindOnDate: Boolean = false,
    @ColumnInfo(name = "last_date") val lastDate: LocalDateTime,
    @ColumnInfo(name = "transfer_id") val transferId: String? = null,
) {
    /**
     * lastDate is not passed on, so the DTO carries no modification time.
     */
    fun toDto(): CashFlowDto {
        // The arguments are positional, and accountId comes last, after transferId, unlike its
        // place in the entity. Reordering either constructor would silently swap these values.
        return CashFlowDto(
            this.uuid,
            this.uuidGroup,
            this.date,
            this.description,
            this.category,
            this.units,
            this.isComplete,
            this.isDelete,
            this.remindOnDate,
            this.transferId,
            this.accountId
        )
    }
}
