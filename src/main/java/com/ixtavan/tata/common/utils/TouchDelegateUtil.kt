/*
 * Enlarges a view's tap area by the given pixels on each side through a TouchDelegate set on its
 * parent, replacing any delegate already there.
 */
package com.ixtavan.tata.common.utils

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View

object TouchDelegateUtil {
    @JvmStatic
    fun setTouchDelegate(view: View, expandTouchWidth: Int) {
        val parent = view.parent as View
        // Posted so layout has set the bounds first; a value of 10 turns a 40x40 hit rect into
        // 60x60.
        parent.post {
            val rect = Rect()
            view.getHitRect(rect)
            rect.top -= expandTouchWidth
            rect.bottom += expandTouchWidth
            rect.left -= expandTouchWidth
            rect.right += expandTouchWidth
            parent.touchDelegate = TouchDelegate(rect, view)
        }
    }
}
