/*
 * Renders one month as a grid of day cells in a RecyclerView, one cell per entry of the day-string
 * list. Blank entries become invisible spacers, and numbered entries become dates in monthDate's
 * month. Each bound cell shows that day's summary balance, marks today and the selected date, and
 * passes taps to the click callback. The last-click fields live on the adapter, so every holder
 * shares them for double-tap detection. dateAt turns a position back into a date the same way bind
 * does.
 */
package ru.pritabex.apprageledger.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.time.LocalDate
import ru.pritabex.apprageledger.CalendarActivity
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.model.day.DaySummary
import ru.pritabex.apprageledger.utils.getFormatInt

class DayAdapter(
    private val selectedDate: LocalDate,
    private val onDayClickListener: (selectedDate: LocalDate, dayViewHolder: DayAdapter.DayViewHolder, doubleTap: Boolean) -> Unit,
    private val listDaysMonth: List<String>,
    private val monthDate: LocalDate,
    private val context: CalendarActivity,
    private val summaries: Map<LocalDate, DaySummary>,
    private val onCashFlowDrop: (String, LocalDate) -> Unit = { _, _ -> },
    private val onDragEdge: (Int) -> Unit = {},
) :
    RecyclerView.Adapter<DayAdapter.DayViewHolder>() {
    // Starts at 0, so the first tap ever is never a double tap.
    private var lastClickTime = 0L
    // Shared by all holders, so the double-tap check compares dates rather than holders, even when
    // a recycled holder shows a different day.
    private var lastClickedDate: LocalDate = selectedDate

    inner class DayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Left null for spacer cells, and set only once bind has built a real date.
         */
        var currentDate: LocalDate? = null
        private val dayText: TextView = itemView.findViewById(R.id.day_text) as TextView
        private val balanceText: TextView = itemView.findViewById(R.id.balance_text) as TextView
        private val dayButton: Button = itemView.findViewById(R.id.day_button) as Button
        val dayCell: ImageView = itemView.findViewById(R.id.day_cell) as ImageView
        private val dayLayout: ConstraintLayout = itemView.findViewById(R.id.day_layout) as ConstraintLayout

        fun bind(day: String) {
            // Every style is reset first because holders are recycled. Without this, a reused cell
            // could keep an earlier day's red background, green highlight or click listener.
            currentDate = null
            dayText.text = day
            dayText.setTextColor(
                        ContextCompat.getColor(context, R.color.black)
            )
            balanceText.setTextColor(
                ContextCompat.getColor(context, R.color.black)
            )
            balanceText.visibility = View.INVISIBLE

            dayLayout.setBackgroundColor(Color.TRANSPARENT)
            dayCell.setBackgroundResource(R.drawable.background_partial_white)
            dayButton.setOnClickListener(null)
            dayButton.isEnabled = !day.isNullOrEmpty()

            if (day.isNullOrEmpty()) {
                itemView.visibility = View.INVISIBLE
            } else {
                itemView.visibility = View.VISIBLE
                // A non-numeric string throws here. A day past the month's length makes
                // LocalDate.of throw.
                val dayInt = day.toInt()
                val date = LocalDate.of(monthDate.year, monthDate.monthValue, dayInt)
                currentDate = date

                val summary = summaries[date]
                // A missing summary makes this comparison false, so days without data keep the
                // hidden balance.
                if (summary?.hasTransactions == true) {
                    balanceText.visibility = View.VISIBLE
                    balanceText.text = summary.balance.getFormatInt()



                    // Only strictly negative balances turn red. A zero balance keeps the default
                    // style.
                    if (summary.balance < 0) {
                        dayLayout.setBackgroundResource(R.drawable.background_rounded_red)
                        balanceText.setTextColor(
                            ContextCompat.getColor(context, R.color.soft_red)
                        )
                    }
                }

                if (date == LocalDate.now()) {
                    dayText.setTextColor(Color.RED)
                }

                if (selectedDate == date) {
                    dayCell.setBackgroundResource(R.drawable.background_partial_green)
                    // The activity is notified each time the selected day is bound, so it can fire
                    // again on rebind.
                    context.onSelectedDate(this)
                }

                // A second tap on the same day within 600 ms counts as a double tap
                dayButton.setOnClickListener {
                    val now = System.currentTimeMillis()

                    // Example: taps on the same date at 1000 ms and then 1500 ms differ by 500,
                    // which is a double tap. A third tap at 2200 ms differs by 700, which is not.
                    val isDoubleTap = (
                        lastClickedDate == date &&
                            (now - lastClickTime) < 600
                        )

                    lastClickTime = now
                    lastClickedDate = date

                    onDayClickListener(date, this, isDoubleTap)
                }

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_day, parent, false)

        val windowManager = parent.context.getSystemService(WindowManager::class.java)
        val metrics = windowManager.currentWindowMetrics
        val width = metrics.bounds.width()
        // Integer division gives square cells. A 1080-pixel-wide window yields 154 by 154.
        view.layoutParams = ViewGroup.LayoutParams(width / 7, width / 7)

        return DayViewHolder(view)
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        holder.bind(listDaysMonth[position])
    }

    override fun getItemCount(): Int {
        return listDaysMonth.size
    }

    fun dateAt(position: Int): LocalDate? {
        // Returns null for a position outside the list or a blank entry.
        val day = listDaysMonth.getOrNull(position)?.takeIf(String::isNotBlank) ?: return null
        return LocalDate.of(
            monthDate.year,
            monthDate.monthValue,
            day.toInt(),
        )
    }

    interface OnSelectedDateListener {
        fun onSelectedDate(dayViewHolder: DayViewHolder)
    }
}
