/*
 * Resolves a page's prefetch configuration. analyzeMetaInfo pulls a config link out of a saved
 * page, and fetchMetaConfig downloads that config through the PrefetchConfig's network and hands
 * the text to a PrefetchCallback. findValuesForJson rewrites a JSON template against the page Uri,
 * filling "@{n}" from path segments and ${name} from query parameters.
 */
package com.callaria.noah.prefetch.netdata

import android.net.Uri
import com.callaria.noah.prefetch.Method
import com.callaria.noah.prefetch.PrefetchConfig
import com.callaria.noah.prefetch.base.PrefetchCallback
import com.callaria.noah.utils.LOG
import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object NoahMetaAnalyzer {

    const val TAG = "NoahMetaAnalyzer"

    /**
     * Returns the text between the first and last $prefetch$ marker, or "" when there are fewer
     * than two; with no marker, start is 9 and end is -1. Example: "a$prefetch$X$prefetch$" gives
     * start 11, end 12 and the result "X".
     */
    fun analyzeMetaInfo(pageFile: File): String {
        val htmlContent = pageFile.readText()
        val startIndex = htmlContent.indexOf("\$prefetch\$") + "\$prefetch\$".length
        val endIndex = htmlContent.lastIndexOf("\$prefetch\$")
        var prefetchConfigUrl = ""
        if (startIndex < endIndex) prefetchConfigUrl = htmlContent.substring(startIndex, endIndex)
        LOG.w(
            TAG,
            "页面meta配置链接为：start=$startIndex  end=$endIndex" +
                    "; url=$prefetchConfigUrl"
        )
        return prefetchConfigUrl
    }

    fun fetchMetaConfig(
        prefetchConfig: PrefetchConfig?,
        configUrl: String,
        prefetchCallback: PrefetchCallback
    ) {
        // A null config skips the download, so the callback is never called.
        prefetchConfig?.run {
            network.downloadData(
                configUrl,
                Method.Get,
                emptyMap(),
                emptyMap(),
                { resp ->
                    if (resp.code != NoahNetDataFetcher.REQUEST_CODE_OK) {
                        // Any code other than NoahNetDataFetcher.REQUEST_CODE_OK goes to onFail
                        // with the response's own code and message.
                        LOG.e(
                            "NoahNetDataFetcher", "获取config json文件：失败"
                        )
                        prefetchCallback.onFail(
                            errorCode = resp.code,
                            errorMsg = resp.msg,
                        )
                    } else {
                        // The whole body is read as text and the reader is closed by use; a
                        // missing stream yields "", which still goes to onSuccess.
                        val configJson = resp.dataInput?.bufferedReader()?.use { it.readText() } ?: ""
                        LOG.e(
                            "NoahNetDataFetcher", "获取config json文件：$configJson"
                        )
                        prefetchCallback.onSuccess(
                            result = configJson,
                            extra = null,
                        )
                    }

                })
        }
    }

    /**
     * 遍历json对象，找到数据分析规则，并返回替换后结果
     * */
    @Throws(UnsupportedEncodingException::class, JSONException::class)
    fun findValuesForJson(pageUri: Uri, paramsJson: JSONObject): Map<String, Any> {
        // Objects and arrays are resolved recursively and rewrapped. Every other value goes
        // through findValue as its string form, so numbers, booleans and JSON null come back as
        // strings such as "null".
        val results = mutableMapOf<String, Any>()
        for (key in paramsJson.keys()) {
            when (val result = paramsJson.get(key)) {
                is JSONObject -> {
                    val subMethodResult = findValuesForJson(pageUri, result)
                    val jObject = JSONObject(subMethodResult)
                    results[key] = jObject
                }

                is JSONArray -> {
                    val jArray = findValuesForJsonArray(pageUri, result)
                    results[key] = jArray
                }

                else -> {
                    results[key] = findValue(result.toString(), pageUri)
                }
            }
        }
        return results
    }

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    private fun findValuesForJsonArray(pageUri: Uri, paramsArray: JSONArray): List<Any> {
        val results = mutableListOf<Any>()
        if (paramsArray.length() <= 0) return results
        for (i in 0 until paramsArray.length()) {
            val value =
                if (paramsArray.get(i) is JSONArray) {
                    val subArray = findValuesForJsonArray(pageUri, paramsArray.get(i) as JSONArray)
                    JSONArray(subArray)
                } else if (paramsArray.get(i) is JSONObject) {
                    val subJson = findValuesForJson(pageUri, paramsArray.get(i) as JSONObject)
                    JSONObject(subJson)
                } else {
                    findValue(paramsArray.get(i).toString(), pageUri)
                }
            // Adding at index i is an append, since each pass adds exactly one element.
            results.add(i, value)
        }
        return results
    }

    @Throws(UnsupportedEncodingException::class, JSONException::class)
    private fun findValue(value: String, pageUri: Uri): Any {
        // Requires the Uri to have a path, because the !! throws otherwise. One leading slash is
        // dropped so index 0 is the first segment, e.g. "/shop/123" gives ["shop", "123"].
        val pathSegments = (if (pageUri.path!!.startsWith("/")) {
            pageUri.path!!.substring(1)
        } else {
            pageUri.path!!
        }).split("/")
        return when {
            value.startsWith("@{") -> {
                // The index sits between "@{" and the last character. With segments ["shop",
                // "123"], "@{1}" gives "123" and "@{2}" gives "", while a non-numeric index throws
                // NumberFormatException.
                val param = value.substring(2, value.length - 1).toInt()
                if (pathSegments.size > param) {
                    pathSegments[param]
                } else {
                    ""
                }
            }

            value.startsWith("\${") -> {
                val param = value.substring(2, value.length - 1)
                // A missing query parameter becomes "". A value wrapped in square brackets is
                // parsed as a JSONArray, and anything else is URL-encoded, so "a b" becomes "a+b".
                val finalValue = pageUri.getQueryParameter(param) ?: ""
                if (finalValue.startsWith("[") && finalValue.endsWith("]")) {
                    JSONArray(finalValue)
                } else {
                    URLEncoder.encode(finalValue, "utf-8")
                }
            }

            else -> value
        }
    }
}
