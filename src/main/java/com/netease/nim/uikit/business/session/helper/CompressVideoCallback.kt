/*
 * Callback contract for reporting the outcome and progress of a video compression.
 */
package com.netease.nim.uikit.business.session.helper

import java.io.File

interface CompressVideoCallback {
    fun onFinish(file: File)
    fun onProgress(progress: Int, progressTime: Long)
    fun onCancel()
    fun onError(error: String)
}
