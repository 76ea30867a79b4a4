/*
 * Debounces clicks using file-level state shared by every caller in the process: one last-click
 * time and one view id. isFastClick and isFastOperate both read and write lastClickTime, so a call
 * to one shifts the window the other sees.
 */
package com.ixtavan.tata.common.utils

import android.view.View
import com.bytedance.applog.tracker.Tracker
import kotlin.math.abs

private const val MIN_CLICK_DELAY_TIME = 800L
private var lastClickTime: Long = 0
private var lastClickViewId = 0

/**
 * 是否快速点击
 *
 * @param v              控件
 * @param intervalMillis 点击间隔
 */
fun isFastClick(v: View, intervalMillis: Long): Boolean {
    // Views without an id fall back to their identity hash, so separate id-less views are not
    // treated as the same view.
    val viewId = if (v.id == View.NO_ID) System.identityHashCode(v) else v.id
    val time = System.currentTimeMillis()
    // abs() also counts a clock that moved backwards as near. Example with 800ms: the same view
    // tapped at 1000 and then at 1500 is fast and leaves lastClickTime at 1000, so a tap at 1900
    // passes.
    val isDoubleClick = abs(time - lastClickTime) < intervalMillis && viewId == lastClickViewId
    if (!isDoubleClick) {
        lastClickTime = time
        lastClickViewId = viewId
    }
    return isDoubleClick
}

fun isFastClick(v: View): Boolean = isFastClick(v, 800)

fun isNotFastClick(v: View): Boolean = !isFastClick(v)

fun View.setOnFastClickListener(listener:  View.OnClickListener) {
   this.setOnClickListener {
       // Tracking runs before the debounce check, so suppressed taps are still recorded.
       Tracker.onClick(it)
       if (isNotFastClick(it)) {
           listener.onClick(it)
       }
   }
}

fun View.setOnFastClickListener(listener: (View) -> Unit) {
    this.setOnClickListener {
        Tracker.onClick(it)
        if (isNotFastClick(it)) {
            listener.invoke(it)
        }
    }
}


//防快速操作
fun isFastOperate(): Boolean {
    val time = System.currentTimeMillis()
    val timeDelta = time - lastClickTime
    // The view id is ignored here, so any two operations within 800ms count as fast.
    if (timeDelta < MIN_CLICK_DELAY_TIME) {
        return true
    }
    lastClickTime = time
    return false
}
