/*
 * Base for picture-save callbacks that hold their owner weakly, so it can be garbage collected.
 */
package com.netease.nim.uikit.common.util.share

import java.lang.ref.WeakReference

abstract class SharePictureSave<out T>(cls: T?) : ShareInterfaceUtils.PictureSave {
    private var weakRef: WeakReference<@UnsafeVariance T>? = WeakReference(cls)

    val ref: T? get() = weakRef?.get()
}
