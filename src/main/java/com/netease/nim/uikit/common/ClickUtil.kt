/*
 * Debounces clicks with one global record of the last accepted time and view id, shared by every
 * view. A click counts as fast only when it hits the same view within the interval. For example,
 * with view A clicked at 1000, A at 1500 is fast, B at 1600 is not, and A at 1700 is not, because
 * the last id is now B's.
 */
package com.netease.nim.uikit.common

import android.view.View

import com.bytedance.applog.tracker.Tracker

private const val MIN_CLICK_DELAY_TIME = 800L
private var lastClickTime: Long = 0
private var lastClickViewId: Int = 0

/**
 * 快速点击判断
 */
fun isFastClick(v: View):Boolean {
    return isFastClick(v, MIN_CLICK_DELAY_TIME)
}

/**
 * 快速点击判断
 */
fun isNotFastClick(v: View):Boolean {
    return !isFastClick(v)
}

/**
 * 快速点击判断
 * 同一个view在intervalMillis毫秒内的重复点击视为快速点击
 *
 * @param v v
 * @param intervalMillis intervalMillis
 * @return true：是快速点击，false：不是快速点击
 */
fun isFastClick(v: View, intervalMillis: Long): Boolean {
    // A view without an id is keyed by its identity hash instead.
    val viewId = if (v.id == View.NO_ID) System.identityHashCode(v) else v.id
    var flag = true
    val currentClickTime = System.currentTimeMillis()
    // The state updates only on accepted clicks, so taps at 0, 500 and 900 yield accepted, fast,
    // accepted (900 ≥ 800). abs keeps a clock that jumped backward from blocking clicks.
    if (Math.abs(currentClickTime - lastClickTime) >= intervalMillis || viewId != lastClickViewId) {
        flag = false
        lastClickTime = currentClickTime
        lastClickViewId = viewId
    }
    return flag
}

/**
 * 快速点击监听器，只允许800毫秒内，同一个view的点击事件
 */
fun View.setOnFastClickListener(listener: View.OnClickListener) {
    this.setOnClickListener { view ->
        Tracker.onClick(view)
        // Tracker.onClick has already recorded the click by this point, including clicks that get
        // suppressed.
        if (isNotFastClick(view)) {
            listener.onClick(view)
        }
    }
}

/**
 * 快速点击监听器，只允许800毫秒内，同一个view的点击事件
 */
fun View.setOnFastClickListener(listener: (View) -> Unit) {
    this.setOnClickListener { view ->
        Tracker.onClick(view)
        if (isNotFastClick(view)) {
            listener(view)
        }
    }
}
