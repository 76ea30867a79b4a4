/*
 * Makes smooth scrolls to a position slower than the library default by replacing the scroller
 * used for smoothScrollToPosition with one whose per-pixel time is fixed in milliseconds per inch.
 */
package com.ixtavan.tata.message.widget

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * 平滑滚动较慢的 LinearLayoutManager（字母索引跳转时使用）
 */
class ScrollSpeedLinearLayoutManger(context: Context) : LinearLayoutManager(context) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // Returns milliseconds per pixel. For example, at 480 dpi each pixel takes 100 / 480 ≈
            // 0.21 ms, so a 1000 px jump lasts about 208 ms, and the time per pixel is the same on
            // screens of any density.
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float =
                MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    companion object {
        private const val MILLISECONDS_PER_INCH = 100f
    }
}
