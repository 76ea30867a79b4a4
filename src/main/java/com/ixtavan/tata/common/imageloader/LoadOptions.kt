package com.ixtavan.tata.common.imageloader

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.request.RequestOptions

/**
 * 图片加载配置参数
 *
 * @property placeholderId 占位图：默认不设置
 * @property errorId 错误加载后显示的图：默认不设置
 * @property fallbackId 占位图异常情况的兜底图：默认不设置
 * @property scaleType 图片的裁剪方式：默认不裁剪
 */
class LoadOptions {

    /**
     * Zero means no drawable is set for this slot.
     */
    var placeholderId = 0
    var errorId = 0
    var fallbackId = 0
    /**
     * Null means the ImageView's own scale type is used.
     */
    var scaleType: ImageView.ScaleType? = null

    /**
     * 根据项目因素通过RequestOptions配置图片显示选项
     *
     * @param requestOptions RequestOptions选项
     * @return LoadOptions加载配置实例
     */
    fun makeGlideRequestOptions(requestOptions: RequestOptions) : LoadOptions {
        // Only the three drawable ids are copied from requestOptions. Its other settings, such as
        // transformations or cache strategy, are not carried over.
        placeholder(requestOptions.placeholderId)
            .fallback(requestOptions.fallbackId)
            .error(requestOptions.errorId)

        return this
    }

    /**
     * 配置占位图
     *
     * @param resourceId 占位图资源ID
     * @return LoadOptions加载配置实例
     */
    fun placeholder(@DrawableRes resourceId: Int) : LoadOptions{
        placeholderId = resourceId
        return this
    }

    /**
     * 配置占位图异常加载时的兜底图
     *
     * @param resourceId 占位图兜底图资源ID
     * @return LoadOptions加载配置实例
     */
    fun fallback(@DrawableRes resourceId: Int) : LoadOptions {
        fallbackId = resourceId
        return this
    }

    /**
     * 配置加载错误时的异常信息
     *
     * @param resourceId 加载错误时显示异常信息图片资源ID
     * @return LoadOptions加载配置实例
     */
    fun error(@DrawableRes  resourceId: Int) : LoadOptions {
        errorId = resourceId
        return this
    }

    /**
     * 配置加载图片的裁剪方式
     *
     * @param scaleType 图片裁剪方式
     * @return LoadOptions加载配置实例
     */
    fun scaleType(scaleType: ImageView.ScaleType) : LoadOptions {
        // This overrides the ImageView's scale type when the image is loaded.
        this.scaleType = scaleType
        return this
    }
}
