/*
 * Checks the date picker dialog under Robolectric. A host activity that implements the fragment's
 * completion callback shows the fragment with 31 January 2024 preset. A tap below the month wheel
 * moves it on, and the test reads the day and weekday wheels. It then presses the choose button
 * and checks the triple the host received.
 */
package ru.pritabex.apprageledger.fragments

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.itheima.wheelpicker.WheelPicker
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.pritabex.apprageledger.R

@RunWith(RobolectricTestRunner::class)
class ChangeDateFragmentTest {

    /**
     * Keeps the last triple given to onComplete so the test can assert on it; it stays null until
     * the callback fires.
     */
    class Host : AppCompatActivity(), ChangeDateFragment.OnCompleteListener {
        var chosen: Triple<Int, Int, Int>? = null
        override fun onComplete(day: Int, month: Int, year: Int) {
            chosen = Triple(day, month, year)
        }
    }

    /** Moving the month from 31 January 2024 to February clamps the day to the 29th, a Thursday. */
    @Test
    fun monthChangeClampsTheDayAndChooseReportsTheWheels() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        val fragment = ChangeDateFragment().apply { selectedDate = LocalDate.of(2024, 1, 31) }
        fragment.show(host.supportFragmentManager, "date")
        // Idling runs the pending fragment transaction, so the dialog exists by the next line.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = fragment.dialog!!

        val month = dialog.findViewById<WheelPicker>(R.id.monthPicker)
        // A point 10 pixels below the wheel's bottom edge; the assertions expect a tap there to
        // move the month from January to February.
        val below = month.height + 10f
        val now = SystemClock.uptimeMillis()
        // DOWN then UP at the same time and place forms a tap rather than a drag.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            month.dispatchTouchEvent(MotionEvent.obtain(now, now, action, month.width / 2f, below, 0))
        }

        val day = dialog.findViewById<WheelPicker>(R.id.dayPicker)
        // 2024 is a leap year, so February has 29 day entries and the preset day 31 is cut to 29.
        assertEquals(29, day.data.size)
        assertEquals("Чт", dialog.findViewById<WheelPicker>(R.id.dayOfWeekPicker).let { it.data[it.currentItemPosition] })
        dialog.findViewById<TextView>(R.id.btnChoose).performClick()
        assertEquals(Triple(29, 2, 2024), host.chosen)
    }
}
