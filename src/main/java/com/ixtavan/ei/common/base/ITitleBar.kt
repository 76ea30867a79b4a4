/*
 * Supplies left, middle and right views and a title for a title bar; each may be null.
 */
package com.ixtavan.ei.common.base

import android.content.Context
import android.view.View

interface ITitleBar {
    fun getLeftView(context: Context): View?
    fun getMiddleView(context: Context): View?
    fun getRightView(context: Context): View?
    fun getTitle(context: Context): String?
}
