/*
 * Defines the Room row for a user's category in the categories table. It holds the name, ordering,
 * icon path and default-income and default-expense flags.
 */
package ru.pritabex.apprageledger.model.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDateTime
import java.util.UUID

@Entity(
    tableName = "categories"
)
/**
 * The primary key uuid is random only when none is passed. A copy() keeps it, so the copy updates
 * the same row. All flags default to false, and lastDate defaults to the moment the object is
 * built.
 */
data class Category(
    @PrimaryKey
    @ColumnInfo(name = "category_uuid")
    val uuid: String = UUID.randomUUID().toString(),
    @ColumnInfo(name = "user_login")
    val userLogin: String,
    val name: String,
    val order: Int,
    @ColumnInfo(name = "icon_path")
    val iconPath: String,
    @ColumnInfo(name ="is_basic")
    val isBasic: Boolean = false,
    @ColumnInfo(name ="is_delete")
    val isDelete: Boolean = false,
    @ColumnInfo(name ="is_default_income")
    val isDefaultIncome: Boolean = false,
    @ColumnInfo(name ="is_default_expense")
    val isDefaultExpense: Boolean = false,
    @ColumnInfo(name = "last_date")
    val lastDate: LocalDateTime = LocalDateTime.now()
)
