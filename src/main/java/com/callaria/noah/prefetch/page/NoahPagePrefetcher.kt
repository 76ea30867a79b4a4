/*
 * Refreshes the cached copy of one page. It looks up the etag stored for the page and asks
 * NoahPageDownloader for the download URL with that etag. On success it swaps the downloaded file
 * in as the cache and saves the new etag. The cache is keyed by the page url, while downloadUrl is
 * what is actually requested. Each outcome goes to PrefetchReporter, when one is set, and then to
 * the caller's callback.
 */
package com.callaria.noah.prefetch.page

import android.util.Log
import com.callaria.noah.prefetch.PrefetchConfig
import com.callaria.noah.prefetch.PrefetchRequest
import com.callaria.noah.prefetch.base.PrefetchCallback
import com.callaria.noah.prefetch.base.PrefetchReporter
import com.callaria.noah.prefetch.storage.NoahPrefetchSp
import com.callaria.noah.utils.FileUtils
import com.callaria.noah.utils.LOG
import org.json.JSONObject
import java.io.File

internal class NoahPagePrefetcher(
    private val prefetchConfig: PrefetchConfig?,
    private val prefetchReporter: PrefetchReporter?,
    private val noahPrefetchSp: NoahPrefetchSp,
    private val prefetchRequest: PrefetchRequest,
    private val hostPathDir: File
) {

    companion object {
        const val TAG = "NoahPagePrefetcher"
    }

    fun prefetchData(prefetchCallback: PrefetchCallback) {
        // With a null config nothing is requested and prefetchCallback is never called.
        prefetchConfig?.apply {
            // 1. 拿本地缓存信息，url Map<cacheFileName, etag>
            val cacheFileName = getCacheFileName(prefetchRequest.url)
            LOG.d(TAG,"预缓存准备：缓存文件名=$cacheFileName, 页面Url=${prefetchRequest.url}")
            val prefetchData = noahPrefetchSp.getPrefetchData(cacheFileName)
            // 2. 新建下载文件、缓存文件
            val downFile = File(hostPathDir, "${cacheFileName}_down")
            val cacheFile = File(hostPathDir, cacheFileName)

            // 3. 拼接一下headers, 添加etag
            val headers = prefetchRequest.heads + kotlin.Pair("if-none-match", prefetchData.etag)

            // 4.下载
            NoahPageDownloader.downloadData(
                prefetchRequest.downloadUrl,
                headers,
                cacheFile,
                downFile,
                prefetchConfig.network,
                object : PrefetchCallback {
                    override fun onNoUpdate() {
                        LOG.w(TAG, "无需更新缓存: ${prefetchRequest.url}")
                        prefetchReporter?.onReport(PrefetchReporter.MODULE_DATA, PrefetchReporter.LOG_TYPE_BIZ_ERROR, "updateNo", "url=${prefetchRequest.url}")
                        prefetchCallback.onNoUpdate()
                    }

                    override fun onSuccess(result: String, extra: Any?) {
                        // Clearing hostPathDir first removes the old cache file, so renameTo can
                        // move the download onto its name.
                        deleteCache(hostPathDir)
                        val updateResult = downFile.renameTo(cacheFile)
                        // The etag is saved only after a successful rename, so a failed rename
                        // does not store an etag for a file that is not in place.
                        if (updateResult) {
                            // 最后更新缓存文件
                            noahPrefetchSp.savePrefetchData(cacheFileName, result, prefetchRequest.url)
                        }
                        LOG.e(
                            TAG,
                            "预缓存更新完毕：更新成功=$updateResult, cache=$cacheFileName, etag=$result, url=${prefetchRequest.url}"
                        )
                        prefetchReporter?.onReport(
                            PrefetchReporter.MODULE_DATA,
                            PrefetchReporter.LOG_TYPE_NORMAL,
                            "updateCache",
                            "updateResult=$updateResult"
                        )
                        prefetchCallback.onSuccess(result, cacheFile)
                    }

                    override fun onFail(errorCode: Int, errorMsg: String) {
                        LOG.w(TAG, "预缓存更新失败：errorCode=$errorCode, errorMsg=$errorMsg ")
                        // Building the JSON is guarded, so a JSONException from put is only logged
                        // and prefetchCallback.onFail still runs.
                        try {
                            val json = JSONObject()
                            json.put("errorCode", errorCode)
                            json.put("errorMsg", errorMsg)
                            prefetchReporter?.onReport(PrefetchReporter.MODULE_DATA, PrefetchReporter.LOG_TYPE_ERROR, "updateFailed", json.toString())
                        } catch (e: Exception) {
                            LOG.w(TAG, Log.getStackTraceString(e))
                        }
                        prefetchCallback.onFail(errorCode, errorMsg)
                    }
                })
        }
    }

    private fun getCacheFileName(url: String): String {
        // The name is the MD5 digest of the url bytes. The same page url therefore always maps to
        // the same cache file and the same stored etag entry.
        return FileUtils.md5(url.toByteArray()).orEmpty()
    }

    private fun deleteCache(hostCacheDir: File) {
        // Every entry in hostCacheDir except names ending in "_down" is removed, including cache
        // files for other urls.
        for (file in hostCacheDir.listFiles()) {
            if (!file.name.endsWith("_down")) {
                // Each entry is first renamed with a "_del" suffix and then deleted. Directories
                // are deleted recursively.
                val delFile = File(hostCacheDir, file.name + "_del")
                file.renameTo(delFile)
                if (delFile.isDirectory) {
                    delFile.deleteRecursively()
                } else {
                    delFile.delete()
                }
            }
        }
    }
}
