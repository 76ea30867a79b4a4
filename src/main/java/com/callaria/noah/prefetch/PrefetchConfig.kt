/*
 * Holds the application, the network implementation, the cache root and the space limits read by
 * the prefetch manager, and resolves an empty root to a cache directory during construction.
 */
package com.callaria.noah.prefetch

import android.app.Application
import android.text.TextUtils

class PrefetchConfig @JvmOverloads constructor(

    val context: Application,

    val network: IPrefetchNetwork,

    /**
     * 预请求文件根路径
     *
     * 可传入内部存储/外部存储路径
     *
     * 为空时默认使用外部存储路径[android.content.Context.getExternalCacheDir]，
     * 外部存储不可用时，使用内部存储[android.content.Context.getCacheDir]
     */
    fileRootPath: String = "",

    /*最大使用空间*/
    val maxSpace: Long = 209715200L,

    /*超出部分缩减空间- 调用清理章程时，清理该空间大小*/
    val maxShrink: Long = 52428800L,
) {

    /**
     * Declared as a var so init can replace an empty constructor value; the manager reads this
     * property again each time it builds a path.
     */
    var fileRootPath: String = fileRootPath

    init {
        if (TextUtils.isEmpty(fileRootPath)) {
            this.fileRootPath = context.externalCacheDir?.path ?: context.cacheDir.path
        }
    }
}
