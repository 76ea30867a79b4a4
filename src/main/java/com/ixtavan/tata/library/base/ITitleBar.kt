/*
 * Supplies the background color, left, middle and right views, and title that TitleBarHelper
 * builds the bar from. getMiddleViewAligned defaults to false.
 */
package com.ixtavan.tata.library.base

import android.content.Context
import android.view.View

/**
 * description : 用来生成统一的标题布局，方便全局控制样式
 *
 */
interface ITitleBar {

    /**
     * BaseActivity skips status bar tinting when this returns null.
     */
    fun getTitleBarBackgroundColor(context: Context): Int?

    fun getLeftView(context: Context): View?

    fun getMiddleView(context: Context): View?

    fun getMiddleViewAligned(context: Context): Boolean? {
        return false
    }

    fun getRightView(context: Context): View?

    fun getTitle(context: Context): String?

}
