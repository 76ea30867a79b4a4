/*
 * Implements ImageLoader with Glide. loadUrl turns the inherited LoadOptions into Glide request
 * options, chooses a scale transform and forwards Glide's callbacks to the optional
 * ImageLoadingListener. preload fills Glide's disk cache for a path. download blocks until Glide
 * has fetched a file and returns its path, and downloadSync wraps download in an Observable. Set
 * options and the listener through config and imageLoaderListener before calling loadUrl.
 */
package com.ixtavan.tata.common.imageloader

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Glide 图片加载工具类
 */
class GlideImageLoader private constructor(context: Context) : ImageLoader(context){

    companion object {

        /**
         * 创建ImageLoader实例：已初始化上下文
         *
         * @param context 上下文
         * @return 初始化后的ImageLoader实例
         */
        @JvmStatic
        fun with(context: Context) : ImageLoader {
            // Each call builds a fresh loader, so options and a listener set on one loader never
            // carry over to another.
            return GlideImageLoader(context)
        }
    }

    override fun loadUrl(imageView: ImageView, url:String?) {
        val glideRequestBuilder = Glide.with(context)
            .load(url ?: "")

        // 配置选项，区分空值和回退值
        val requestOptions = RequestOptions()
        requestOptions.placeholder(loadOptions.placeholderId)
        requestOptions.fallback(loadOptions.fallbackId)
        requestOptions.error(loadOptions.errorId)

        // 设置显示方式：优先loadOptions中的配置，为null则按ImageView中配置显示
        val scaleType = loadOptions.scaleType ?: imageView.scaleType
        when (scaleType) {
            ImageView.ScaleType.CENTER_CROP -> requestOptions.centerCrop()
            ImageView.ScaleType.FIT_CENTER -> requestOptions.fitCenter()
            ImageView.ScaleType.CENTER_INSIDE -> requestOptions.centerInside()
            else -> {}
        }

        // 根据配置加载显示图片
        val listenedRequestBuilder = glideRequestBuilder
            .apply(requestOptions)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    imageLoadingListener?.onLoadFailed(e)
                    // Returning false lets Glide go on to show the error drawable; the listener
                    // only observes.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    imageLoadingListener?.onLoadSucceed(resource)
                    // Returning false lets Glide set the drawable on the ImageView itself.
                    return false
                }

            })

        // Called before into() starts the request, so it precedes either completion callback.
        imageLoadingListener?.onPrepareLoad()
        // 设置目标视图
        listenedRequestBuilder.into(imageView)
    }

    override fun preload(localPath: String?) {
        // A null path does nothing. DiskCacheStrategy.DATA caches the original data, not
        // transformed results.
        localPath?.apply {
            Glide.with(context)
                .load(this)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                .preload()
        }
    }

    /**
     * Blocks on submit().get() until the file is on disk, which Glide refuses on the main thread.
     * A load failure surfaces as the exception get() throws. Returns null only for a null url.
     */
    override fun download(url: String?): String? {
        return url?.let { Glide.with(context)
            .downloadOnly()
            .load(url)
            .submit()
            .get().absolutePath
        }
    }

    /**
     * download runs on Schedulers.io() and the path arrives on the main thread. A null url makes
     * fromCallable end the stream with an error, since RxJava 2 allows no null values.
     */
    override fun downloadSync(url: String?): Observable<String> {
        return Observable.fromCallable { url }
            .flatMap { Observable.just(download(it)!!) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
