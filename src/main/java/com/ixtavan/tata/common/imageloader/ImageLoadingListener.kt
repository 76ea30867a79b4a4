package com.ixtavan.tata.common.imageloader

import android.graphics.drawable.Drawable

/**
 * 图片加载过程监听接口
 */
interface ImageLoadingListener {

    /**
     * 图片加载准备时调用
     *
     */
    fun onPrepareLoad()

    /**
     * 图片加载失败时调用
     *
     * @param exception 图片加载错误异常信息
     */
    fun onLoadFailed(exception: Exception?)

    /**
     * 图片加载成功时调用
     *
     * @param resource 变量参数名，加载成功后加载的图片资源信息
     */
    fun onLoadSucceed(resource: Drawable)
}
