/*
 * Shows a date dialog with year, month and day wheels, plus a day-of-week wheel that only follows
 * the chosen date. The host context must implement OnCompleteListener, and Choose sends it the
 * day, month and year (all 1-based) before dismissing. selectedDate must be set before the dialog
 * is created, because it sets the starting wheel positions. Each picker change rebuilds the day
 * list for the current year and month, then reads all three wheel positions to set the day of
 * week.
 */
package ru.pritabex.apprageledger.fragments

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.itheima.wheelpicker.WheelPicker
import java.time.LocalDate
import java.time.Month
import java.time.format.TextStyle
import java.util.Locale
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.views.NonScrollableWheelPicker

class ChangeDateFragment : DialogFragment() {
  // DateTime
  var selectedDate: LocalDate = LocalDate.now()

  // Callers write setSelectedDate(date).
  @JvmName("selectDate")
  fun setSelectedDate(date: LocalDate) { selectedDate = date }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (savedInstanceState != null && savedInstanceState.containsKey("selectedDate")) {
      selectedDate = LocalDate.ofEpochDay(savedInstanceState.getLong("selectedDate"))
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putLong("selectedDate", selectedDate.toEpochDay())
  }

  // Elements
  private lateinit var mListener: OnCompleteListener
  private lateinit var monthPicker: WheelPicker
  private lateinit var yearPicker: WheelPicker
  private lateinit var dayPicker: WheelPicker
  private lateinit var dayOfWeekPicker: NonScrollableWheelPicker

  // Listener
  interface OnCompleteListener {
    fun onComplete(day: Int, month: Int, year: Int)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // Throws ClassCastException if the host does not implement the listener.
    mListener = context as OnCompleteListener
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    val activity = activity ?: return super.onCreateDialog(savedInstanceState)

    val builder = AlertDialog.Builder(activity, R.style.AccountDialogTheme)

    val inflater = layoutInflater
    val dialogView = inflater.inflate(R.layout.fragment_change_date, null)

    yearPicker = dialogView.findViewById(R.id.yearPicker)
    monthPicker = dialogView.findViewById(R.id.monthPicker)
    dayPicker = dialogView.findViewById(R.id.dayPicker)
    dayOfWeekPicker = dialogView.findViewById(R.id.dayOfWeekPicker)

    val dayOfWeekContainer = dialogView.findViewById<LinearLayout>(R.id.dayOfWeekContainer)
    dayOfWeekContainer.setOnTouchListener { _, _ ->
      // Consume the touch event
      true
    }

    // YearPicker Range
    val currentYear = LocalDate.now().year
    // In 2024 this gives "2014" to "2034", 21 strings, and a year is later read by parsing the
    // string at the wheel's position.
    val list = (currentYear - 10..currentYear + 10).map { it.toString() }
    yearPicker.setData(list)
    yearPicker.selectedItemPosition = list.indexOf(selectedDate.year.toString())

    // MonthPicker Range
    val months = (1..12).map {
      // Short Russian month names, where position 0 is January.
      Month.of(it).getDisplayName(TextStyle.SHORT, Locale.forLanguageTag("ru"))
    }

    monthPicker.data = months
    monthPicker.selectedItemPosition = selectedDate.monthValue - 1 // zero-based
// DayPicker update
    updateDayPicker(dayPicker, selectedDate.year, selectedDate.monthValue)
    dayPicker.selectedItemPosition = selectedDate.dayOfMonth - 1

    // DayOfWeek set
    val daysOfWeek = listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")
    dayOfWeekPicker.data = daysOfWeek

    // DayOfWeek current
    val defaultDayOfWeek = ((selectedDate.dayOfWeek.value - 1) % 7)
    dayOfWeekPicker.selectedItemPosition = defaultDayOfWeek

    yearPicker.setOnItemSelectedListener { _, data, _ ->
      val year = Integer.parseInt(data as String)
      // A year change can change the month length. For example, February goes from 29 days in 2024
      // to 28 in 2023.
      updateDayPicker(dayPicker, year, monthPicker.currentItemPosition + 1)
      updateDayOfWeekFromPickers()
    }

    monthPicker.setOnItemSelectedListener { _, _, position ->
      val month = position + 1
      val year = Integer.parseInt(yearPicker.data[yearPicker.currentItemPosition] as String)
      updateDayPicker(dayPicker, year, month)
      updateDayOfWeekFromPickers()
    }

    dayPicker.setOnItemSelectedListener { _, _, _ ->
      updateDayOfWeekFromPickers()
    }

    val todayButton: TextView = dialogView.findViewById(R.id.btnToday)
    todayButton.setOnClickListener {
      val now = LocalDate.now()

      // Year
      val currentYearIndex = list.indexOf(now.year.toString())
      yearPicker.selectedItemPosition = currentYearIndex

      // Month
      monthPicker.selectedItemPosition = now.monthValue - 1

      // Day updating
      updateDayPicker(dayPicker, now.year, now.monthValue)
      dayPicker.selectedItemPosition = now.dayOfMonth - 1

      updateDayOfWeekFromPickers()
    }

    val btnCancel: TextView = dialogView.findViewById(R.id.btnCancel)
    val btnChoose: TextView = dialogView.findViewById(R.id.btnChoose)

    btnCancel.setOnClickListener { dismiss() }
    btnChoose.setOnClickListener {
      // Reads the wheels directly, so the result reflects what is shown, not selectedDate.
      val year = Integer.parseInt(yearPicker.data[yearPicker.currentItemPosition] as String)
      val month = monthPicker.currentItemPosition + 1
      val day = dayPicker.currentItemPosition + 1
      mListener.onComplete(day, month, year)
      dismiss()
    }

    builder.setView(dialogView)
    val dialog = builder.create()

    // Transparent background
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    return dialog
  }

  private fun updateDayPicker(dayPicker: WheelPicker, year: Int, month: Int) {
    val daysInMonth = LocalDate.of(year, month, 1).lengthOfMonth()
    val dayList = (1..daysInMonth).map { it.toString() }

    dayPicker.data = dayList

    // Clamps the day to the new month length. Day 31 (position 30) becomes position 29, day 30,
    // when switching to April.
    if (dayPicker.selectedItemPosition >= daysInMonth) {
      dayPicker.selectedItemPosition = daysInMonth - 1
    }
    // Every rebuild also refreshes the day of week, so the callers' own later calls repeat this
    // step.
    updateDayOfWeekFromPickers()
  }

  private fun updateDayOfWeekFromPickers() {
    val year = Integer.parseInt(yearPicker.data[yearPicker.currentItemPosition] as String)
    val month = monthPicker.currentItemPosition + 1
    val day = dayPicker.currentItemPosition + 1

    // LocalDate.of throws if the day is past the end of the month, so the day list must match the
    // year and month on the wheels.
    val date = LocalDate.of(year, month, day)
    val dow = ((date.dayOfWeek.value - 1) % 7)
    dayOfWeekPicker.selectedItemPosition = dow
  }
}
