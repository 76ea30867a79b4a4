/*
 * A RelativeLayout that, while isMoreSelectState is true, intercepts every touch before its
 * children see it; otherwise it behaves like a normal RelativeLayout.
 */
package com.netease.nim.uikit.business.session.viewholder

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

class MsgViewHolderRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Set by the owner when multi-select starts or ends; the check runs on each intercept.
     */
    var isMoreSelectState: Boolean = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (isMoreSelectState) {
            //拦截所有事件
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }
}
