/*
 * Callback contract for a download, reporting integer progress, completion, an already-present
 * file, or failure.
 */
package com.ixtavan.tata.common.version

interface DownLoadCallBack {
    /**
     * 下载完成,此埋点为真正意义的下载完成
     */
    fun downloadComplete()

    /**
     * 显示更新进度
     */
    fun updateProgress(progress: Int)

    /**
     * 下载文件已存在
     */
    fun updateAlready()

    /**
     * 下载失败
     */
    fun updateFailed()
}
