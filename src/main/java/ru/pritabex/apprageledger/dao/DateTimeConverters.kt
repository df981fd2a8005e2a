/*
 * Converts between java.time dates and ISO text for storage. LocalDate uses yyyy-MM-dd, and
 * LocalDateTime uses yyyy-MM-ddTHH:mm with optional seconds and fraction. Null passes through
 * unchanged in every direction.
 */
package ru.pritabex.apprageledger.dao

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

class DateTimeConverters {
    companion object {
        private val DATE_FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE
        private val DATE_TIME_FORMATTER = DateTimeFormatter.ISO_LOCAL_DATE_TIME

        /**
         * Any parse exception is swallowed and yields null, so callers cannot tell malformed text
         * from a missing value; the date parser below behaves the same way.
         */
        @JvmStatic
        fun fromStringToLocalDateTime(value: String?): LocalDateTime? =
            try {
                value?.let { LocalDateTime.parse(it, DATE_TIME_FORMATTER) }
            } catch (e: Exception) {
                null
            }

        @JvmStatic
        fun fromLocalDateTimeToString(date: LocalDateTime?): String? = date?.format(DATE_TIME_FORMATTER)

        @JvmStatic
        fun fromStringToLocalDate(value: String?): LocalDate? =
            try {
                value?.let { LocalDate.parse(it, DATE_FORMATTER) }
            } catch (e: Exception) {
                null
            }

        @JvmStatic
        fun fromLocalDateToString(date: LocalDate?): String? = date?.format(DATE_FORMATTER)
    }
}
