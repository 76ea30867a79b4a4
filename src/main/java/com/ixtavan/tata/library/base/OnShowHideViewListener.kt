/*
 * Reports views the state layout shows or hides; base classes forward both to IStatusLayout.
 */
package com.ixtavan.tata.library.base

import android.view.View

interface OnShowHideViewListener {

    //当视图显示时,你可以重写和加载数据,刷新视图等
    fun onShowView(view: View, id: Int)

    //当视图隐藏时回调
    fun onHideView(view: View, id: Int)

}
