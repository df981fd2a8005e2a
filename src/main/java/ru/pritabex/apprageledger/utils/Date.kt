/*
 * Converts dates to and from dd.MM.yyyy text, builds a month's calendar grid and lists month dates
 * from 2020 up to the getMaxDate limit.
 */
package ru.pritabex.apprageledger.utils

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

fun getMaxDate(): LocalDate {
    return LocalDate.of(2050, 12, 31)
}

// The same limit read as a value (callers import utils.maxDate).
val maxDate: LocalDate @JvmName("maxDateValue") get() = getMaxDate()

fun formatDate(date: LocalDate): String {
    return date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))
}

fun formatDate(date: String): LocalDate {
    return LocalDate.parse(date, DateTimeFormatter.ofPattern("dd.MM.yyyy"))
}

fun formatDateTime(date: String): LocalDateTime {
    return LocalDateTime.parse(date, DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss"))
}

fun formatDateTime(date: LocalDateTime): String {
    return date.format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss"))
}

fun getNameMonthYearFromDate(date: LocalDate): String {
    // The LLLL pattern gives the standalone month name in the default locale, and the next line
    // capitalises its first letter.
    val nameMonth = date.format(DateTimeFormatter.ofPattern("LLLL yyyy"))
    return nameMonth.replaceFirstChar { it.uppercase() }
}

fun getListDaysMonth(date: LocalDate): ArrayList<String> {
    val listDaysMonth = arrayListOf<String>()
    val maxDays = YearMonth.from(date).lengthOfMonth()
    // Monday has the value 1, so this offset is the number of blank cells before day 1: Monday
    // gives 0 and Sunday gives 6.
    val dayOfWeekFirst = date.withDayOfMonth(1).dayOfWeek.value - 1

    // The grid has 42 cells, six weeks of seven days; a 31-day month starting on Wednesday has
    // offset 2, so cells 1–2 are blank, cells 3–33 show 1–31 and the rest are blank.
    for (day in 1..42) {
        if (day > dayOfWeekFirst && day <= maxDays + dayOfWeekFirst) {
            listDaysMonth.add((day - dayOfWeekFirst).toString())
        } else {
            listDaysMonth.add("")
        }
    }

    return listDaysMonth
}

fun getMonths(): List<LocalDate> {
    val startDate = LocalDate.of(2020, 1, 1)
    val currentDate = LocalDate.now()
    val endDate = getMaxDate()

    // The first bound is negative, counting months back to January 2020, and the second counts
    // forward to December 2050, with 0 for the current month.
    val range = ChronoUnit.MONTHS.between(currentDate, startDate)..ChronoUnit.MONTHS.between(currentDate, endDate)

    return range.map {
        // plusMonths keeps today's day of month and clamps it to the last valid day when that
        // month is shorter.
        LocalDate.now().plusMonths(it)
    }
}
