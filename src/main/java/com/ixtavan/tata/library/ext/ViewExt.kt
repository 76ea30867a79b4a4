package com.ixtavan.tata.library.ext

import android.view.View
import java.util.WeakHashMap

private val lastClickTimes = WeakHashMap<View, Long>()

/**
 * When this view's last accepted click happened (ms), 0 before any.
 */
var <T : View> T.lastClickTime: Long
    get() = lastClickTimes[this] ?: 0L
    set(value) {
        lastClickTimes[this] = value
    }

/**
 * A click listener that ignores clicks within `time` ms of the last accepted one.
 */
fun <T : View> T.setSingleClickListener(time: Long = 800, block: (T) -> Unit) {
    setOnClickListener {
        val now = System.currentTimeMillis()
        if (now - lastClickTime > time) {
            lastClickTime = now
            @Suppress("UNCHECKED_CAST")
            block(it as T)
        }
    }
}
