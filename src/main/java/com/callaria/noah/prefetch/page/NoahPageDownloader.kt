/*
 * Downloads a prefetch page with a GET request and reports one of three outcomes to the callback:
 * success with the new etag, no update, or failure. The request sends the caller's stored etag as
 * "if-none-match". destFile is the live cache, and whether it exists decides if a matching etag
 * counts as no update. downloadFile receives the new body.
 */
package com.callaria.noah.prefetch.page

import android.text.TextUtils
import com.callaria.noah.prefetch.IPrefetchNetwork
import com.callaria.noah.prefetch.Method
import com.callaria.noah.prefetch.base.PrefetchCallback
import com.callaria.noah.utils.FileUtils
import com.callaria.noah.utils.LOG
import java.io.File

internal object NoahPageDownloader {
    private const val TAG = "NoahPageDownloader"

    private const val REQUEST_CODE_OK = 200

    private const val REQUEST_CODE_NO_UPDATE = 304

    fun downloadData(
        url: String,
        header: Map<String, String>,
        destFile: File,
        downloadFile: File,
        networkEngine: IPrefetchNetwork,
        callback: PrefetchCallback
    ) {
        networkEngine.downloadData(url, Method.Get, header, emptyMap()) {
            when (it.code) {
                REQUEST_CODE_OK -> {
                    // The etag is read under the lowercase key "etag". A 200 without one fails,
                    // because the caller stores this etag to check the next request.
                    val newEtag = it.header["etag"]
                    if (newEtag.isNullOrEmpty()) {
                        LOG.w(TAG, "获取预缓存数据：etag为空")
                        callback.onFail(it.code, "获取预缓存数据：etag空异常")
                        return@downloadData
                    }
                    // A 200 with the same etag the caller sent counts as no update only while
                    // destFile exists. TextUtils.equals is false when the header is absent, so a
                    // first download always goes ahead.
                    if (TextUtils.equals(header["if-none-match"], newEtag)
                        && destFile.exists()
                    ) {
                        LOG.w(TAG, "获取到数据，etag相同，无需更新缓存")
                        callback.onNoUpdate()
                        return@downloadData
                    }
                    if (it.dataInput != null) {
                        // The body is written to downloadFile, not destFile, so a failed write
                        // leaves the existing cache as it was.
                        val writeResult = FileUtils.writeDataToFile(TAG, downloadFile, it.dataInput)
                        LOG.d(TAG, "写入预缓存文件：成功=$writeResult")
                        if (writeResult) {
                            callback.onSuccess(newEtag, null)
                        } else {
                            callback.onFail(it.code, "写入预缓存文件失败")
                        }
                    } else {
                        callback.onFail(it.code, "response body为空")
                    }
                }
                // A 304 reports no update only while destFile exists. If that file is gone, the
                // page is requested again without the etag.
                REQUEST_CODE_NO_UPDATE -> {
                    if (destFile.exists() || !header.containsKey("if-none-match")) {
                        callback.onNoUpdate()
                    } else {
                        // The copy of the map has no etag, so another 304 hits the first branch of
                        // the condition and does not recurse again.
                        downloadData(url, header - "if-none-match", destFile, downloadFile, networkEngine, callback)
                    }
                }
                else -> callback.onFail(it.code, it.msg)
            }
        }
    }
}
