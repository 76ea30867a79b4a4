/*
 * Callbacks a host implements to react to the state layout. Both base classes route the builder's
 * listener events into these methods.
 */
package com.ixtavan.tata.library.base

import android.view.View

/**
 * description : 状态布局，处理加载中，重试，网络变化，空列表等等常见状态的布局接口
 *
 */
interface IStatusLayout {
    //当视图显示时,你可以重写和加载数据,刷新视图等
    fun onShowView(view: View, id: Int)

    //当视图隐藏时回调
    fun onHideView(view: View, id: Int)

    //点击重试时回调
    fun onRetry()

    fun onNetworkRetry()
}
