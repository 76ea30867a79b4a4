/*
 * Decides on each gesture whether the parent may take the touch. On down it blocks interception.
 * On move it hands a mostly horizontal drag to the parent and keeps a vertical one only while this
 * list can still scroll that way. On up or cancel it releases the parent.
 */
package com.netease.nim.uikit.business.session.emoji.tab

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * 放在 ViewPager2 里的竖向列表：竖向滑动时不让外层 ViewPager2 拦截，横向滑动交给它翻页。
 */
class RecyclerViewAtViewPager2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    private var startX = 0f
    private var startY = 0f

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = abs(ev.x - startX)
                val dy = abs(ev.y - startY)
                if (dx > dy) {
                    parent.requestDisallowInterceptTouchEvent(false)
                } else {
                    // A finger moving up means the content scrolls down, so direction 1 is
                    // checked. At the end of the list this returns false, and the parent may
                    // intercept.
                    parent.requestDisallowInterceptTouchEvent(canScrollVertically(if (ev.y < startY) 1 else -1))
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(ev)
    }
}
