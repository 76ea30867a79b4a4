/*
 * Reports every click to Tracker but passes to onDebouncedClick only the clicks that fall outside
 * the throttle window.
 */
package com.ixtavan.tata.library.widget

import android.view.View
import com.bytedance.applog.tracker.Tracker

/**
 * 防抖点击事件
 */
abstract class DebouncedOnClickListener(
    var mThrottleFirstTime: Long = 1000
) : View.OnClickListener {
    private var mLastClickTime: Long = 0
    override fun onClick(v: View?) {
        Tracker.onClick(v)
        val debouncedMillis = System.currentTimeMillis()
        // With the 1000 ms default, two clicks 600 ms apart pass on only the first, and the time
        // is updated only on clicks that are passed on.
        if (debouncedMillis - mLastClickTime > mThrottleFirstTime) {
            onDebouncedClick(v)
            mLastClickTime = debouncedMillis
        }
    }

    abstract fun onDebouncedClick(v: View?)
}
