/*
 * Left, middle and right click callbacks, each a no-op by default.
 */
package com.ixtavan.ei.common.mvvm

import android.view.View

interface BtnOnClickListener {
    fun onLeftClick(v: View) {
    }

    fun onMiddleClick(v: View) {
    }

    fun onRightClick(v: View) {
    }
}
