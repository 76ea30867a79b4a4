/*
 * Click listener that reports every click to the tracker but passes to onDebouncedClick only the
 * first click in each window of mThrottleFirstTime milliseconds.
 */
package com.ixtavan.ei.common.widget

import android.view.View
import com.bytedance.applog.tracker.Tracker

// 封装Click 点击，间隔时间内只响应第一次点击
abstract class DebouncedOnClickListener(var mThrottleFirstTime:Long = 1000L) : View.OnClickListener {

    private var mLastClickTime:Long = 0

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        val currentTimeMillis = System.currentTimeMillis()
        if((currentTimeMillis - mLastClickTime)>mThrottleFirstTime){
            mLastClickTime = currentTimeMillis
            onDebouncedClick(v)
        }

    }

    abstract fun onDebouncedClick(v: View?)
}
