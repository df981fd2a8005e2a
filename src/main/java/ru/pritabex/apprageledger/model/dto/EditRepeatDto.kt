/*
 * Two serializable flags that select the scope of a repeat edit.
 */
package ru.pritabex.apprageledger.model.dto

import java.io.Serializable

data class EditRepeatDto(
    val editAllRepeat: Boolean,
    val editAllFromDateRepeat: Boolean,
) : Serializable {
    /**
     * Each factory sets exactly one flag and never both.
     */
    companion object {
        fun all() = EditRepeatDto(true, false)
        fun fromDate() = EditRepeatDto(false, true)
    }
}
