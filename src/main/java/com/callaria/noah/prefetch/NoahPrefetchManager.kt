/*
 * Manages an on-disk prefetch cache keyed by MD5 hashes of page URLs. initialize must run first,
 * because it stores the config, reporter and NoahPrefetchSp that the other methods read.
 * prefetchData makes sure the root directory exists and shrinks the cache. It then launches one IO
 * coroutine per request, which refreshes the page through NoahPagePrefetcher. When the page
 * callback returns a File, that coroutine fetches the page's dependent data into a data
 * subdirectory, and a failed refresh clears that URL's cache instead. getPageCache and
 * getNetDataCache read files under the same paths, and clear and clearAll hand off to
 * NoahCacheCleaner.
 */
package com.callaria.noah.prefetch

import android.system.Os
import android.util.Log
import com.callaria.noah.prefetch.base.PrefetchCallback
import com.callaria.noah.prefetch.base.PrefetchReporter
import com.callaria.noah.prefetch.netdata.NoahNetDataFetcher
import com.callaria.noah.prefetch.page.NoahPagePrefetcher
import com.callaria.noah.prefetch.storage.NoahCacheCleaner
import com.callaria.noah.prefetch.storage.NoahPrefetchSp
import com.callaria.noah.utils.FileUtils
import com.callaria.noah.utils.LOG
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 *
 * 页面数据预请求管理
 *
 * Noah目录结构：
 * - noah
 *  - prefetch （预拉取目录）
 *   - <md5 页面url>
 *    - <md5 页面url> （页面缓存文件）
 *    - data （页面数据接口）
 *     - <md5接口路径>
 *     ...
 *    ...
 *
 */
object NoahPrefetchManager {

    private const val TAG = "NoahPrefetch"


    /**
     * Stays null until initialize runs; while it is null, prefetchData does nothing and both cache
     * readers return empty results.
     */
    private var prefetchConfig: PrefetchConfig? = null
    private var prefetchReporter: PrefetchReporter? = null
    /**
     * Only initialize assigns this, and clear and clearAll read it without the config null check,
     * so they need initialize to have run.
     */
    private lateinit var noahPrefetchSp: NoahPrefetchSp
    /**
     * Resolved relative to PrefetchConfig.fileRootPath; every cache path built here sits under
     * this directory.
     */
    const val NOAH_PREFETCH_DIR = "noah/prefetch"

    fun initialize(config: PrefetchConfig, reporter: PrefetchReporter) {
        prefetchConfig = config
        prefetchReporter = reporter
        noahPrefetchSp = NoahPrefetchSp(config.context)
    }

    /**
     * 数据请求
     * @param requestList 数据请求体（完整路径）
     */
    fun prefetchData(requestList: List<PrefetchRequest>?) {
        // The shrink runs once per call, before any task is launched, so downloads started by this
        // call are not counted against the limit here.
        prefetchConfig?.let { config ->

            val rootFile: File = File(config.fileRootPath, NOAH_PREFETCH_DIR)
            // 检查目录，无则创建
            checkDirExist(rootFile)
            // 检查空间，超出则清理
            NoahCacheCleaner.shrinkPrefetchSpace(config, noahPrefetchSp, rootFile)

            // A null or empty list still creates the root directory and shrinks the cache, but
            // launches nothing.
            requestList?.forEach {
                // 单条预拉取任务提交异步任务队列
                GlobalScope.launch(Dispatchers.IO) {
                    // Each coroutine catches its own exceptions, so a failing request is logged
                    // and the other requests continue.
                    try {
                        prefetchReporter?.onReport(
                            PrefetchReporter.MODULE_DATA, PrefetchReporter.LOG_TYPE_NORMAL, "start", "url=${it.url}"
                        )
                        // The per-page directory is named by the MD5 of the page URL; getPageCache
                        // expects the page file inside it to carry that same MD5 name.
                        val mainFile = File(rootFile, FileUtils.md5(it.url.toByteArray()))
                        // 检查目录，无则创建
                        checkDirExist(mainFile)
                        // 页面资源拉取
                        NoahPagePrefetcher(
                            prefetchConfig, prefetchReporter, noahPrefetchSp, it, mainFile
                        ).prefetchData(object : PrefetchCallback {
                            // The page is unchanged, so the data fetch is skipped entirely.
                            override fun onNoUpdate() {
                                LOG.e(TAG, "页面缓存结果：无更新，附属数据及资源无需更新：${it.url}")
                            }

                            override fun onSuccess(result: String, extra: Any?) {
                                // Only a File extra leads to the data fetch; any other extra type
                                // is logged and nothing more is fetched.
                                if (extra is File) {
                                    // 资源拉取成功，后续操作
                                    // 数据拉取
                                    val dataFile =
                                        File(rootFile, FileUtils.md5(it.url.toByteArray()) + "/data")
                                    // dataFile resolves to the same <md5>/data path that
                                    // getNetDataCache reads from.
                                    NoahNetDataFetcher(
                                        prefetchConfig, prefetchReporter,
                                        it.url, extra, dataFile
                                    ).fetchData()
                                } else {
                                    LOG.e(TAG, "页面缓存结果：未知extra类型，无法解析页面数据: ${it.url}")
                                }
                            }

                            override fun onFail(errorCode: Int, errorMsg: String) {
                                LOG.e(
                                    TAG,
                                    "页面缓存结果：刷新异常：errCode=${errorCode}, errMsg=${errorMsg}, url=${it.url}"
                                )
                                // Removes this page URL's cached entries through NoahCacheCleaner.
                                NoahCacheCleaner.clear(prefetchConfig, noahPrefetchSp, it.url)
                            }
                        })
                    } catch (e: Exception) {
                        LOG.e(TAG, "页面缓存结果：未知异常, ${e.message}")
                    }
                }
            }
        }
    }

    /**
     * 获取页面链接对应的页面缓存文件
     * @param url 页面链接
     */
    fun getPageCache(url: String): File? {
        // Returns null if the manager is not initialized, the page directory is missing, or the
        // page file is missing; for an MD5 value H, the file is root/noah/prefetch/H/H.
        prefetchConfig?.let { config ->
            val rootFile: File = File(config.fileRootPath, NOAH_PREFETCH_DIR )
            val mainFile = File(rootFile, FileUtils.md5(url.toByteArray()))
            if (!mainFile.exists()) {
                LOG.e(TAG, "获取页面缓存：未找到缓存主目录， ${mainFile.absolutePath}， url=$url")
                return null
            }
            val pageFile = File(mainFile, FileUtils.md5(url.toByteArray()))
            if (!pageFile.exists()) {
                LOG.e(TAG, "获取页面缓存：未找到缓存文件，${pageFile.absolutePath}， url=$url")
                return null
            }
            return pageFile
        }
        return null
    }

    /**
     * 获取页面接口链接对应数据缓存文件
     * @param dataUrl 接口路径
     * @param pageUrl 页面链接
     * @return JSON对象，包含timestamp及response
     */
    fun getNetDataCache(pageUrl: String, dataUrl: String): JSONObject {
        // Both keys are preset to empty strings, so a cache miss still returns an object that has
        // timestamp and response.
        prefetchConfig?.let { config ->
            val result = JSONObject()
            try {
                result.put("timestamp", "")
                result.put("response", "")
            } catch (e: JSONException) {
                LOG.e(TAG, "获取数据缓存: json拼装异常")
            }
            val rootFile: File = File(config.fileRootPath, NOAH_PREFETCH_DIR)
            val dataFile = File(rootFile, FileUtils.md5(pageUrl.toByteArray()) + "/data")
            // Each data file is named by the MD5 of the interface URL and sits inside the page's
            // data directory.
            val dataMd5DirFile = File(dataFile, FileUtils.md5(dataUrl.toByteArray()))
            if(!dataFile.exists()){
                LOG.w(TAG, "获取数据缓存: 未找到数据缓存目录，${dataFile.absolutePath}")
                prefetchReporter?.onReport(
                    PrefetchReporter.MODULE_NORMAL, PrefetchReporter.LOG_TYPE_ERROR, "netdataNoHost", dataFile.toString() + " not exist"
                )
                return result
            }

            if(!dataMd5DirFile.exists()){
                LOG.w(TAG, "获取数据缓存: 未找到数据缓存文件，${dataMd5DirFile.absolutePath}")
                prefetchReporter?.onReport(
                    PrefetchReporter.MODULE_NORMAL, PrefetchReporter.LOG_TYPE_ERROR, "netdataNoCache", dataMd5DirFile.toString() + " not exist"
                )
                return result
            }

            // The file is read as UTF-8 text, Kotlin's default; an IOException here is not caught
            // and reaches the caller.
            val fileContent = dataMd5DirFile.bufferedReader().use { it.readText() }
            try {
                // The timestamp is the last modification time in epoch seconds from lstat, not the
                // access time.
                result.put("timestamp", Os.lstat(dataMd5DirFile.absolutePath).st_mtime.toString())
                result.put("response", fileContent)
            } catch (e: JSONException) {
                LOG.e(TAG, "获取数据缓存: " + Log.getStackTraceString(e))
            }

            LOG.e(TAG, "获取数据缓存: pageUrl=$pageUrl \n data=$fileContent")
            return result
        }
        // Before initialize, the result is an object with neither key, unlike the object with
        // empty fields returned on a cache miss.
        return JSONObject()
    }

    /**
     * 检查/创建文件夹
     */
    fun checkDirExist(rootDir: File) {
        // mkdirs also creates any missing parents, and its boolean result is ignored.
        if (!rootDir.exists()) {
            rootDir.mkdirs()
        }
    }

    /**
     * 清理指定页面链接对应的缓存
     */
    fun clear(url: String) {
        // Unlike the readers, this skips the null check and passes the config, which may be null,
        // straight to NoahCacheCleaner.
        NoahCacheCleaner.clear(prefetchConfig, noahPrefetchSp, url)
    }

    /**
     * 全量清理
     */
    fun clearAll() {
        NoahCacheCleaner.clearAll(prefetchConfig, noahPrefetchSp)
    }
}
