/*
 * Detects the soft keyboard from layout changes of the activity's content child and, when
 * needResize is set, resizes that child so it sits above the keyboard. assistActivity builds an
 * instance whose init block hooks possiblyResizeChildOfContent into every global layout pass. Each
 * pass compares the visible window height with the last recorded one, derives the keyboard height
 * and reports show or hide to the listener. The last reported height and the hasHide flag stop
 * repeated passes from sending duplicate callbacks.
 */
package com.ixtavan.ei.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * 解决Android手机中adjustResize失效的问题
 */
class KeyboardManager private constructor(
    /**
     * activity
     */
    activity: Activity,
    /**
     * 状态栏高度
     */
    private val statusHeight: Int,
    /**
     * 底部虚拟按钮的高度
     */
    private val navigationHeight: Int,
    /**
     * contentView的高度
     */
    private val contentHeight: Int,
    /**
     * 软键盘监听器
     */
    private val keyboardListener: OnSoftKeyboardListener?,
    /**
     * 是否需要重新设置layout
     */
    private val needResize: Boolean) {
    //activity的content容器的子View
    private var mChildOfContent: View = (activity.findViewById<View>(android.R.id.content) as FrameLayout).getChildAt(0)
    //键盘打开前的高度
    private var usableHeightPrevious = 0
    //键盘逼出的高度
    private var heightDifference = 0
    //viewTree的布局参数
    private val frameLayoutParams: FrameLayout.LayoutParams
    //软键盘隐藏过
    private var hasHide = true

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        // 界面布局发生变化 键盘打开/收起
        if (usableHeightNow != usableHeightPrevious) {
            val rootView = mChildOfContent.rootView
            val usableHeightSansKeyboard = rootView.height
            //当前键盘高度 = 根布局高度 - 实际能用的高度 - 状态栏高度 - 底部虚拟按钮高度(如果有的话)
            val heightDifference = usableHeightSansKeyboard - usableHeightNow - statusHeight - navigationHeight
            // The keyboard counts as open only when the gap exceeds a quarter of the root height;
            // for example root 2000, visible 1100, status 60 and navigation 0 give 840, which is
            // more than 500, so it is open.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // 键盘被打开了
                if (needResize) {
                    // With those numbers the child becomes 2000 - 840 + 60 = 1220 pixels tall.
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + statusHeight
                }
                // onShow fires only when the height differs from the last one reported, so later
                // layout passes at the same height stay silent.
                if (keyboardListener != null && this.heightDifference != heightDifference) {
                    this.heightDifference = heightDifference
                    keyboardListener.onShow(heightDifference)
                }
                hasHide = false
            } else {
                // 键盘被收起
                this.heightDifference = 0
                // hasHide starts true, so onHide never fires before a first opening and fires once
                // per opening after that.
                if (keyboardListener != null && !hasHide) {
                    keyboardListener.onHide()
                }
                if (needResize) {
                    frameLayoutParams.height = contentHeight
                }
                hasHide = true
            }
            if (needResize) {
                mChildOfContent.requestLayout()
                usableHeightPrevious = usableHeightNow //重置键盘打开前的高度
            }
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }


    /**
     * 这个接口将回调软键盘的打开或关闭事件
     */
    interface OnSoftKeyboardListener {
        /**
         * 键盘打开
         */
        fun onShow(height: Int)

        /**
         * 键盘关闭
         */
        fun onHide()
    }

    companion object {
        /**
         * 为activity的内容布局挂载软键盘监听
         */
        fun assistActivity(activity: Activity,
                           statusHeight: Int,
                           navigationHeight: Int,
                           contentViewHeight: Int,
                           listener: OnSoftKeyboardListener, needResize: Boolean) {
            // The instance is not returned; the layout listener registered in init keeps it
            // reachable.
            KeyboardManager(activity, statusHeight, navigationHeight, contentViewHeight, listener, needResize)
        }
    }

    init {
        mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener { possiblyResizeChildOfContent() }
        frameLayoutParams = mChildOfContent.layoutParams as FrameLayout.LayoutParams
    }
}
