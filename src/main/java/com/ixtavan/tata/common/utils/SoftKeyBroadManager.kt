/*
 * Watches the root view's global layout passes and treats the soft keyboard as open when the area
 * hidden below the visible window frame exceeds 15% of the root height. Listeners are notified
 * only when that state flips. The instance registers itself in init, so callbacks can start on the
 * next layout. The constructor flag or setIsSoftKeyboardOpened seeds the state being compared.
 */
package com.ixtavan.tata.common.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * SoftKeyboard显示高度
 *
 * @param activityRootView      activity的最顶层的view
 * @param isSoftKeyboardOpened  如果已经知道状态请传入正确状态，初始default值为false
 */
class SoftKeyBroadManager(private val activityRootView: View, isSoftKeyboardOpened: Boolean = false) :
    ViewTreeObserver.OnGlobalLayoutListener {

    private var isSoftKeyboardOpened: Boolean = false
    var lastSoftKeyboardHeightInPx: Int = 0
        private set

    private val listeners: MutableList<SoftKeyboardStateListener> = mutableListOf()

    init {
        this.isSoftKeyboardOpened = isSoftKeyboardOpened
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val r = Rect()
        //r will be populated with the coordinates of your view that area still visible.
        activityRootView.getWindowVisibleDisplayFrame(r)
        // E.g. a root of 2000 px with a visible bottom of 1200 gives 800, above the 300 threshold,
        // so a closed state flips to open with height 800.
        val heightDiff = activityRootView.rootView.height - r.bottom
        val dpDiff = activityRootView.rootView.height * 0.15
        if (!isSoftKeyboardOpened && heightDiff > dpDiff) {
            isSoftKeyboardOpened = true
            notifyOnSoftKeyboardOpened(heightDiff)
        } else if (isSoftKeyboardOpened && heightDiff < dpDiff) {
            isSoftKeyboardOpened = false
            notifyOnSoftKeyboardClosed()
        }
    }

    fun setIsSoftKeyboardOpened(isSoftKeyboardOpened: Boolean) {
        this.isSoftKeyboardOpened = isSoftKeyboardOpened
    }

    fun isSoftKeyboardOpened(): Boolean = isSoftKeyboardOpened

    fun addSoftKeyboardStateListener(listener: SoftKeyboardStateListener) {
        listeners.add(listener)
    }

    fun removeSoftKeyboardStateListener(listener: SoftKeyboardStateListener) {
        listeners.remove(listener)
    }

    private fun notifyOnSoftKeyboardOpened(keyboardHeightInPx: Int) {
        // Kept after closing, so it reports the height from the most recent open.
        lastSoftKeyboardHeightInPx = keyboardHeightInPx
        for (listener in listeners) {
            listener.onSoftKeyboardOpened(keyboardHeightInPx)
        }
    }

    private fun notifyOnSoftKeyboardClosed() {
        for (listener in listeners) {
            listener.onSoftKeyboardClosed()
        }
    }

    interface SoftKeyboardStateListener {
        fun onSoftKeyboardOpened(keyboardHeightInPx: Int)
        fun onSoftKeyboardClosed()
    }
}
