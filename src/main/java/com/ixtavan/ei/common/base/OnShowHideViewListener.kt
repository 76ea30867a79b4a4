/*
 * Callback pair receiving the affected view and its integer id on show or hide.
 */
package com.ixtavan.ei.common.base

import android.view.View

interface OnShowHideViewListener {
    fun onShowView(view: View, id: Int)
    fun onHideView(view: View, id: Int)
}
