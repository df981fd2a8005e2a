/*
 * Defines the Room row for a cashback rate. Each row holds the user, the bank, a category and its
 * percent, plus soft-delete and active flags.
 */
package ru.pritabex.apprageledger.model.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDateTime
import java.util.UUID

/**
 * The table is named cashback_categories.
 */
@Entity(
    tableName = "cashback_categories",

)
/**
 * The id default of 0 lets Room assign the row id on insert. A separate uuid is drawn at random
 * whenever the object is built without one.
 */
data class CashbackCategory(
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "cashback_category_id")
    val id: Long = 0,
    @ColumnInfo(name = "cashback_category_uuid")
    val uuid: String = UUID.randomUUID().toString(),
    @ColumnInfo(name = "user_login")
    val userLogin: String,
    @ColumnInfo(name = "bank_key")
    val bankKey: String,
    @ColumnInfo(name = "bank_name")
    val bankName: String,
    val category: String,
    val percent: Double,
    @ColumnInfo(name = "last_date")
    val lastDate: LocalDateTime = LocalDateTime.now(),
    @ColumnInfo(name = "is_delete")
    val isDelete: Boolean = false,
    @ColumnInfo(name = "is_active")
    val isActive: Boolean = true,
)
