package com.ixtavan.tata.common.imageloader

import android.content.Context
import android.widget.ImageView
import io.reactivex.Observable

/**
 * 图片加载工具类
 *
 * @property context 应用程序上下文
 */
abstract class ImageLoader(protected val context: Context) {

    /**
     * 图片整体加载的生命周期监听
     */
    protected var imageLoadingListener: ImageLoadingListener? = null

    /**
     * 图片加载配置选项，加载前由外部进行配置
     */
    protected var loadOptions = LoadOptions()

    /**
     * Image loading listener
     *
     * 设置图片加载的生命周期监听
     *
     * @param imageLoadingListener 监听实例
     * @return 加载工具实例
     */
    fun imageLoaderListener(imageLoadingListener: ImageLoadingListener): ImageLoader {
        // The listener stays on this instance for every later load until it is replaced.
        this.imageLoadingListener = imageLoadingListener
        return this
    }

    /**
     * Config
     * 安装配置
     *
     * @param loadOptions 配置实例
     * @return 加载工具实例
     */
    fun config(loadOptions: LoadOptions): ImageLoader {
        // This replaces all options at once. Fields not set on the given object keep its defaults
        // of 0 and null.
        this.loadOptions = loadOptions
        return this
    }

    /**
     * 将图片实际加载到ImageView
     *
     * @param imageView 待显示图片的视图
     * @param url 待展示的图片url
     */
    abstract fun loadUrl(imageView: ImageView, url: String?)

    /**
     * 预加载图片
     *
     * @param localPath 图片的本地绝对路径
     */
    abstract fun preload(localPath: String?)

    /**
     * 同步图片下载
     *
     * @param url 网络路径或者SDCard路径
     * @return 图片绝对路径
     */
    abstract fun download(url: String?): String?

    /**
     * 异步图片下载
     *
     * @param url
     * @return 图片绝对路径
     */
    abstract fun downloadSync(url: String?): Observable<String>
}
