/*
 * Holds one cash-flow operation as a serializable, mostly mutable value and converts it to the
 * CashFlow entity for storage. The secondary constructors create new records: each draws a fresh
 * random UUID, leaves the group null and clears the delete and remind flags. They differ only in
 * which of date, description, category, units and completion they take; the date-only one sets
 * units to 0.
 */
package ru.pritabex.apprageledger.model.dto

import java.io.Serializable
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import ru.pritabex.apprageledger.model.entity.CashFlow

/**
 * Only uuid is fixed, and the other fields may be edited before toEntity is called. transferId and
 * accountId default to null, and the accountId held here is not used by toEntity.
 */
data class CashFlowDto(
    val uuid: String,
    var uuidGroup: String?,
    var date: LocalDate,
    var description: String?,
    var category:String?,
    var units: Int,
    var isComplete: Boolean,
    var isDelete: Boolean,
    var remindOnDate: Boolean,
    var transferId: String? = null,
    /** Счёт, к которому относилась операция (см. {@link CashFlow#accountId}). */
    var accountId: String? = null
):Serializable {

    //Создание новой записи CashFlowDto
    constructor(date: LocalDate, description:String, category: String, units: Int): this(
        UUID.randomUUID().toString(),
        null,
        date,
        description,
        category,
        units,
        false,
        false,
        false
    )

    //Создание новой записи CashFlowDto с флагом на выполнение
    constructor(date: LocalDate, description: String, category: String, units: Int, isComplete: Boolean): this(
        UUID.randomUUID().toString(),
        null,
        date,
        description,
        category,
        units,
        isComplete,
        false,
        false
    )

    //Создание новой записи CashFlowDto только с датой
    constructor(
        date: LocalDate,
    ): this(
        UUID.randomUUID().toString(),
        null,
        date,
        null,
        null,
        0,
        false,
        false,
        false
    )

    //Создание новой записи CashFlowDto
    constructor(units: Int, description: String?, date: LocalDate, category: String?): this(
        UUID.randomUUID().toString(),
        null,
        date,
        description,
        category,
        units,
        false,
        false,
        false
    )

    /**
     * Преобразует DTO операции в Entity для сохранения в БД.
     * @param accountId идентификатор счёта, к которому принадлежит операция.
     */
    fun toEntity(accountId: String): CashFlow {
        // A null description or category becomes an empty string, and updatedAt is stamped with
        // the current local time on every call. The account comes from the argument.
        return CashFlow(
            uuid = uuid,
            uuidGroup = uuidGroup,
            date = date,
            description = description ?: "",
            category = category ?: "",
            units = units,
            isComplete = isComplete,
            accountId = accountId,
            isDelete = isDelete,
            remindOnDate = remindOnDate,
            lastDate = LocalDateTime.now()
            ,
            transferId = transferId
        )
    }
}
