package com.ixtavan.tata.common.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CalendarView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.haibin.calendarview.Calendar

/**
 * Picks a date range: the first tapped day is the start, the second the end (the two are put
 * in order). Confirm hands both to the listener; a day not picked is an empty Calendar.
 */
class CalendarDialogFragment : DialogFragment() {

    interface OnSelectedListener {
        fun onReset()
        fun onSelected(beginTime: Calendar, endTime: Calendar)
    }

    private var listener: OnSelectedListener? = null
    private var begin: Calendar? = null
    private var end: Calendar? = null
    private var rangeText: TextView? = null

    fun setOnSelectedListener(listener: OnSelectedListener) {
        this.listener = listener
    }

    /**
     * The range shown when the dialog opens; empty calendars mean none.
     */
    fun setSelectCalendarRange(beginTime: Calendar, endTime: Calendar) {
        begin = beginTime.takeIf { isPicked(it) }
        end = endTime.takeIf { isPicked(it) && begin != null }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val calendarView = CalendarView(context)
        begin?.let { calendarView.date = toMillis(it) }
        calendarView.setOnDateChangeListener { _, year, month, dayOfMonth ->
            // CalendarView months are 0-based; the picker's Calendar months are 1-based.
            onDayPicked(Calendar().apply {
                this.year = year
                this.month = month + 1
                this.day = dayOfMonth
            })
        }
        rangeText = TextView(context).apply { gravity = Gravity.CENTER }
        val buttons = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        val weight = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        buttons.addView(Button(context).apply {
            text = "重置"
            setOnClickListener {
                begin = null
                end = null
                showRange()
                listener?.onReset()
            }
        }, weight)
        buttons.addView(Button(context).apply {
            text = "确定"
            setOnClickListener {
                listener?.onSelected(begin ?: Calendar(), end ?: Calendar())
                dismissAllowingStateLoss()
            }
        }, LinearLayout.LayoutParams(weight))
        root.addView(calendarView)
        root.addView(rangeText)
        root.addView(buttons)
        showRange()
        return root
    }

    private fun onDayPicked(day: Calendar) {
        val start = begin
        if (start == null || end != null) {
            begin = day
            end = null
        } else if (key(day) < key(start)) {
            begin = day
            end = start
        } else {
            end = day
        }
        showRange()
    }

    private fun showRange() {
        rangeText?.text = listOfNotNull(begin, end).joinToString(" - ") { "${it.year}-${it.month}-${it.day}" }
    }

    private fun isPicked(calendar: Calendar) = calendar.year > 0

    private fun key(calendar: Calendar) = calendar.year * 10000 + calendar.month * 100 + calendar.day

    private fun toMillis(calendar: Calendar): Long = java.util.Calendar.getInstance().apply {
        set(calendar.year, calendar.month - 1, calendar.day)
    }.timeInMillis
}
