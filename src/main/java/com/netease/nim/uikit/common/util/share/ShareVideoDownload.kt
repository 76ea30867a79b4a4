/*
 * Base for video-download callbacks that hold their owner weakly; getRef returns null once it is
 * collected.
 */
package com.netease.nim.uikit.common.util.share

import java.lang.ref.WeakReference

abstract class ShareVideoDownload<out T>(cls: T?) : ShareInterfaceUtils.VideoDownload {
    private var ref: WeakReference<@UnsafeVariance T>? = WeakReference(cls)

    fun getRef(): T? = ref?.get()
}
