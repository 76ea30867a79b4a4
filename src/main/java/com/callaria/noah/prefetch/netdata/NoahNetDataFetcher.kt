/*
 * Prefetches a page's network data into a local cache directory. fetchData wipes and recreates
 * dataDir, reads meta info from the downloaded page file, and asks NoahMetaAnalyzer for the meta
 * config. Each entry of the config's "dataPrefetch" array is then handed to fetchNetData on its
 * own IO coroutine. fetchNetData resolves headers and params against the page URL, issues the
 * request through prefetchConfig.network, and writes a successful body to a file in dataDir.
 * Progress and failures are both logged and sent to prefetchReporter under MODULE_DATA.
 */
package com.callaria.noah.prefetch.netdata

import android.net.Uri
import android.util.Log
import com.callaria.noah.prefetch.Method
import com.callaria.noah.prefetch.PrefetchConfig
import com.callaria.noah.prefetch.base.PrefetchCallback
import com.callaria.noah.prefetch.base.PrefetchReporter
import com.callaria.noah.utils.FileUtils
import com.callaria.noah.utils.LOG
import java.io.File
import java.io.UnsupportedEncodingException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds one page's context: pageUrl supplies the values that fill dynamic parameters, pageFile is
 * scanned for meta info, and dataDir receives one response file per data URL.
 */
class NoahNetDataFetcher(
    private val prefetchConfig: PrefetchConfig?,
    private val prefetchReporter: PrefetchReporter?,
    private val pageUrl: String,
    private val pageFile: File,
    private val dataDir: File
) {
    companion object {
        const val TAG = "NoahNetDataFetcher"
        /**
         * A response with any other code, including other 2xx codes, is treated as a failure.
         */
        const val REQUEST_CODE_OK = 200
    }

    /**
     * 获取网络数据
     */
    fun fetchData() {
        // Old data is removed before the meta check runs, so a page with no usable meta config is
        // left with an empty directory.
        clearNetData(dataDir)
        dataDir.mkdirs()
        prefetchReporter?.onReport(
            PrefetchReporter.MODULE_DATA,
            PrefetchReporter.LOG_TYPE_NORMAL,
            "meta",
            "pageUrl=$pageUrl"
        )
        val metaInfo = NoahMetaAnalyzer.analyzeMetaInfo(pageFile)
        // True both when metaInfo is null (null != false) and when it is empty.
        if (metaInfo?.isEmpty() != false) {
            LOG.e(TAG, "数据预取：未解析到 meta config 链接，page=$pageUrl")
            prefetchReporter?.onReport(
                PrefetchReporter.MODULE_DATA,
                PrefetchReporter.LOG_TYPE_BIZ_ERROR,
                "metaNone",
                "pageUrl=$pageUrl"
            )
            return
        }
        NoahMetaAnalyzer.fetchMetaConfig(prefetchConfig, metaInfo, object : PrefetchCallback {
            override fun onSuccess(result: String, extra: Any?) {
                try {
                    val jsonObject = JSONObject(result)
                    // getJSONArray throws when the key is missing or is not an array; the catch
                    // below reports that case as "metaExp".
                    val dataPrefetch = jsonObject.getJSONArray("dataPrefetch")
                    if (dataPrefetch.length() <= 0) {
                        LOG.e(TAG, "数据预取：config json无dataPrefetch配置项, config=$metaInfo")
                        prefetchReporter?.onReport(
                            PrefetchReporter.MODULE_DATA,
                            PrefetchReporter.LOG_TYPE_BIZ_ERROR,
                            "metaNoData",
                            "pageUrl=$pageUrl"
                        )
                        return
                    }
                    for (i in 0 until dataPrefetch.length()) {
                        // Every entry gets its own coroutine, so requests run concurrently and can
                        // finish in any order.
                        GlobalScope.launch(Dispatchers.IO) {
                            fetchNetData(dataPrefetch[i] as JSONObject)
                        }
                    }
                } catch (e: JSONException) {
                    LOG.e(TAG, "数据预取：config json 解析异常：${Log.getStackTraceString(e)}")
                    prefetchReporter?.onReport(
                        PrefetchReporter.MODULE_DATA,
                        PrefetchReporter.LOG_TYPE_BIZ_ERROR,
                        "metaExp",
                        "exp=${Log.getStackTraceString(e)}"
                    )
                }
            }

            // Unlike the other outcomes, a config fetch failure is only logged and not reported.
            override fun onFail(errorCode: Int, errorMsg: String) {
                LOG.w(TAG, "数据预取：获取config json文件：errCode=$errorCode, errMsg=$errorMsg")
            }

            override fun onNoUpdate() {
                LOG.e(TAG, "数据预取：meta config无更新， page=$pageUrl")
                prefetchReporter?.onReport(
                    PrefetchReporter.MODULE_DATA,
                    PrefetchReporter.LOG_TYPE_BIZ_ERROR,
                    "metaNoUpdate",
                    "pageUrl=$pageUrl"
                )
            }
        })
    }

    private fun clearNetData(dataDir: File) {
        if (dataDir.exists()) {
            // The directory is first renamed to a sibling "<name>_del" and deleted from there.
            // This frees the original path so that fetchData's mkdirs can create a fresh
            // directory.
            val name = "${dataDir.name}_del"
            val deleteFolder = File(dataDir.parent, name)
            dataDir.renameTo(deleteFolder)
            val result = deleteFolder.deleteRecursively()
            LOG.w(TAG, "清除旧网络数据缓存=$result")
        }
    }

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    internal fun fetchNetData(pre: JSONObject) {
        // optString returns "" for a missing key, so an entry without "url" is skipped.
        val url = pre.optString("url")
        if (url.isEmpty()) {
            LOG.e(TAG, "数据预取：未找到数据接口url")
            return
        }
        prefetchReporter?.onReport(
            PrefetchReporter.MODULE_DATA,
            PrefetchReporter.LOG_TYPE_NORMAL,
            "netdata",
            pre.toString()
        )
        val paramsJson = pre.optJSONObject("params")
        val headersJson = pre.optJSONObject("headers")
        val pageUri = Uri.parse(pageUrl)
        var headerParams: Map<String, Any> = mutableMapOf()
        var bodyParams: Map<String, Any> = mutableMapOf()
        if (headersJson != null) {
            // headers 只需要进行动态参数的匹配(${name}) 不需要额外类型转换
            headerParams = NoahMetaAnalyzer.findValuesForJson(pageUri, headersJson)
        }
        if (paramsJson != null) {
            bodyParams = NoahMetaAnalyzer.findValuesForJson(pageUri, paramsJson)
        }
        LOG.e(TAG, "数据预取：参数解析映射后：headers=$headerParams, \n body=$bodyParams")
        // Only "POST", in any case, selects Post. Any other method string falls back to GET.
        val method = pre.optString("method", "POST")
        val upperCaseMethod = method.uppercase(Locale.getDefault())
        // The lookup is case-sensitive, so a header spelled "content-type" is not seen here and
        // Post receives "".
        val contentType = headerParams.get("Content-Type") as String?
        val reqMethod = if (upperCaseMethod == "POST") {
            Method.Post.get(contentType ?: "")
        } else {
            Method.Get
        }
        // When prefetchConfig is null, no request is made.
        prefetchConfig?.run {
            var dataUrl = url
            if (reqMethod is Method.Get) {
                // For GET, the resolved params are moved into the query string, and the body map
                // is still passed along.
                dataUrl = addQueryParams(url, bodyParams)
            }
            network.downloadData(
                dataUrl,
                reqMethod,
                headerParams,
                bodyParams
            ) { resp ->
                if (resp.code != REQUEST_CODE_OK) {
                    LOG.e(TAG, "数据预取：获取NetData：失败, 数据接口：$dataUrl \n code=${resp.code}, msg=${resp.msg}")
                    try {
                        val jsonObject = JSONObject().apply {
                            put("errorCode", resp.code)
                            put("errorMsg", resp.msg)
                        }
                        prefetchReporter?.onReport(
                            PrefetchReporter.MODULE_DATA,
                            PrefetchReporter.LOG_TYPE_BIZ_ERROR,
                            "netdataFailed",
                            jsonObject.toString()
                        )
                    } catch (e: Exception) {
                        LOG.w(TAG, e)
                    }
                } else {
                    // 请求成功
                    resp.dataInput?.let {
                        // The file name is the MD5 of the configured url, not of dataUrl with its
                        // added query. Entries sharing a url therefore write to the same file.
                        val file = File(dataDir, FileUtils.md5(url.toByteArray(Charsets.UTF_8)))
                        val writeSuccess = FileUtils.writeDataToFile(TAG, file, it)
                        LOG.e(TAG, "数据预取：写入NetData文件：result=$writeSuccess \n数据接口：$dataUrl \n")
                        prefetchReporter?.onReport(
                            PrefetchReporter.MODULE_DATA,
                            PrefetchReporter.LOG_TYPE_NORMAL,
                            "netdataSuccess",
                            dataUrl
                        )
                    }
                }
            }
        }
    }

    private fun addQueryParams(url: String, params: Map<String, Any>): String {
        var seq = if (url.contains("?")) "&" else "?" // 如果url已经有参数，那么后面就是"&"，否则是"?"
        val stringBuilder = StringBuilder(url)
        for (param in params) {
            // The check runs against the string built so far, so keys appended earlier in this
            // loop are also seen as existing.
            val current = stringBuilder.toString()
            // 已存在的参数不再追加
            if (!current.contains("&${param.key}=") && !current.contains("?${param.key}=")) {
                // Values read from the page's query come URL-encoded from
                // NoahMetaAnalyzer.findValue, so their % and + are kept as they are.
                stringBuilder.append(seq)
                    .append(param.key)
                    .append("=")
                    .append(Uri.encode(param.value.toString(), "%+"))
                seq = "&"
            }
        }
        return stringBuilder.toString()
    }
}
