/*
 * Shows a scrolling list of months, each with a seven-column grid of days built by DayAdapter.
 * Binding a month draws its days at once, using cached summaries or an empty map, then loads the
 * summaries in a coroutine on the activity's lifecycle scope and draws the days again when they
 * arrive. Summaries stay cached by year-month until updateData clears the cache and rebinds every
 * month for a new selected date. dateAt maps a point on the calendar list to the day under it.
 */
package ru.pritabex.apprageledger.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.time.LocalDate
import java.time.YearMonth

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import ru.pritabex.apprageledger.CalendarActivity
import ru.pritabex.apprageledger.R
import ru.pritabex.apprageledger.fragments.ChangeDateFragment
import ru.pritabex.apprageledger.model.day.DaySummary
import ru.pritabex.apprageledger.utils.getListDaysMonth
import ru.pritabex.apprageledger.utils.getNameMonthYearFromDate

class MonthAdapter(
    private var selectedDate: LocalDate,
    private val listMonths: List<LocalDate>,
    private val onDayClickListener: (LocalDate, DayAdapter.DayViewHolder, Boolean) -> Unit,
    private val calendarRecyclerView: androidx.recyclerview.widget.RecyclerView,
    private val context: CalendarActivity,
    private val loadMonthSummaries: suspend (LocalDate) -> Map<LocalDate, DaySummary>,
    private val onCurrentDaySelected: (LocalDate) -> Unit,
    private val onCashFlowDrop: (transferId: String, date: LocalDate) -> Unit = { _, _ -> },
    private val onDragEdge: (edgeDx: Int) -> Unit = {},
) : RecyclerView.Adapter<MonthAdapter.MonthViewHolder>() {

    // Summaries already loaded, keyed by year-month so every day of a month finds the same entry;
    // all holders share it, and only updateData empties it.
    private val summariesCache: MutableMap<YearMonth, Map<LocalDate, DaySummary>> = mutableMapOf()

    inner class MonthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val monthTitle: TextView = itemView.findViewById(R.id.month)
        private val daysRecyclerView: RecyclerView = itemView.findViewById(R.id.days_recycler_view)
        // The summary load still pending for this holder; it is cancelled when the holder is
        // rebound or recycled.
        private var loadJob: Job? = null
        // The month this holder shows now; a finished load checks it so that results for a month
        // the holder has left are dropped.
        private var boundMonth: LocalDate? = null

        fun bind(monthDate: LocalDate) {
            // Stops the load from an earlier bind so it does not keep running for a month this
            // holder no longer shows.
            cancelLoading()
            boundMonth = monthDate

            monthTitle.text = getNameMonthYearFromDate(monthDate)
            daysRecyclerView.layoutManager = GridLayoutManager(itemView.context, 7)

            // Блокируем relayout списка дней
            daysRecyclerView.suppressLayout(true)

            val cached = summariesCache[YearMonth.from(monthDate)]
            if (cached != null) {
                renderDays(monthDate, cached)
            } else {
                // Without a cached entry the grid is drawn first with no summaries so it appears
                // without waiting, and the load fills them in later.
                renderDays(monthDate, emptyMap())
                loadJob = context.lifecycleScope.launch {
                    // A failing load yields an empty map, so the days stay drawn without summaries
                    // and the exception does not escape the coroutine.
                    val summaries = runCatching { loadMonthSummaries(monthDate) }
                        .onFailure { if (it is CancellationException) throw it }
                        .getOrDefault(emptyMap())
                    // The holder may have been rebound to another month while the load was
                    // suspended; only a matching month is cached and drawn.
                    if (boundMonth == monthDate) {
                        summariesCache[YearMonth.from(monthDate)] = summaries
                        renderDays(monthDate, summaries)
                    }
                }
            }

            bindReturnCurrentDayButton()
        }

        // Takes a point in this month item's coordinates, shifts it by the day grid's offset and
        // returns the date of the cell under it, or null when there is no cell or the grid has no
        // DayAdapter.
        fun dateAt(x: Float, y: Float): LocalDate? {
            val child = daysRecyclerView.findChildViewUnder(
                x - daysRecyclerView.left,
                y - daysRecyclerView.top,
            ) ?: return null
            val pos = daysRecyclerView.getChildAdapterPosition(child)
            return (daysRecyclerView.adapter as? DayAdapter)?.dateAt(pos)
        }

        // A new DayAdapter is built each time, so drawing again replaces the whole grid with these
        // summaries and the current selectedDate.
        private fun renderDays(monthDate: LocalDate, summaries: Map<LocalDate, DaySummary>) {
            daysRecyclerView.adapter = DayAdapter(
                selectedDate,
                onDayClickListener,
                getListDaysMonth(monthDate),
                monthDate,
                context,
                summaries,
                onCashFlowDrop,
                onDragEdge,
            )
        }

        private fun bindReturnCurrentDayButton() {
            // The click state lives in locals captured by the listener, so each bind starts with
            // no earlier click.
            var lastClickTime = 0L
            var pendingClick: Runnable? = null

            itemView.findViewById<Button>(R.id.return_current_day)
                .setOnClickListener {
                    val now = System.currentTimeMillis()
                    // Clicks less than 600 ms apart count as a double tap: with clicks at 0 and
                    // 400 ms, the dialog posted by the first click is removed and the calendar
                    // jumps to today; with clicks at 0 and 700 ms, the first dialog has already
                    // opened and the second click posts another.
                    if (now - lastClickTime < 600L) {
                        pendingClick?.let { itemView.removeCallbacks(it) }
                        pendingClick = null
                        clickToCurrentDay()
                    } else {
                        val runnable = Runnable {
                            pendingClick = null
                            val dialog = ChangeDateFragment()
                            dialog.selectedDate = selectedDate
                            dialog.show(context.supportFragmentManager, "changeDate")
                        }
                        pendingClick = runnable
                        itemView.postDelayed(runnable, 600L)
                    }
                    lastClickTime = now
                }
        }

        private fun clickToCurrentDay() {
            // Finds the entry with today's month and year; if there is none, nothing scrolls but
            // today is still selected.
            val index = listMonths.indexOfFirst {
                it.month == LocalDate.now().month && it.year == LocalDate.now().year
            }
            if (index >= 0) calendarRecyclerView.scrollToPosition(index)
            val today = LocalDate.now()
            onCurrentDaySelected(today)
            context.updateCashFlowAdapter(today)
            // Runs last so that every month is rebound with today as the selected date and fresh
            // summaries.
            updateData(today)
        }

        fun cancelLoading() {
            loadJob?.cancel()
            loadJob = null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_month, parent, false)
        return MonthViewHolder(view)
    }

    override fun onBindViewHolder(holder: MonthViewHolder, position: Int) {
        holder.bind(listMonths[position])
    }

    override fun onViewRecycled(holder: MonthViewHolder) {
        holder.cancelLoading()
        super.onViewRecycled(holder)
    }

    override fun getItemCount(): Int = listMonths.size

    // Takes a point in calendarRecyclerView's coordinates, finds the month item under it and
    // passes the point on relative to that item's top-left corner; returns null if no month item
    // is there.
    fun dateAt(x: Float, y: Float): LocalDate? {
        val monthView = calendarRecyclerView.findChildViewUnder(x, y) ?: return null
        val holder = calendarRecyclerView.getChildViewHolder(monthView) as? MonthViewHolder
            ?: return null
        return holder.dateAt(x - monthView.left, y - monthView.top)
    }

    // Clearing the cache makes each rebound month load its summaries again, and
    // notifyDataSetChanged rebinds the months so their days pick up the new selectedDate.
    fun updateData(newSelectedDate: LocalDate) {
        selectedDate = newSelectedDate
        summariesCache.clear()
        notifyDataSetChanged()
    }
}
