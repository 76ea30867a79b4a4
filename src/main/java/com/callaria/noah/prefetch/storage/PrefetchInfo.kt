/*
 * Holds the etag and URL stored for one prefetched entry and converts them to and from a JSON
 * object with the fields etag and url.
 */
package com.callaria.noah.prefetch.storage

import android.text.TextUtils
import android.util.Log
import com.callaria.noah.utils.LOG
import org.json.JSONException
import org.json.JSONObject

data class PrefetchInfo(var etag: String, var url: String) {
    /**
     * If parsing fails, the fields already set are kept: for {"etag":"a"} the lookup of the absent
     * "url" throws, leaving etag "a" and url empty.
     */
    constructor(jsonStr: String) : this("", "") {
        if (TextUtils.isEmpty(jsonStr)) {
            etag = ""
            url = ""
        } else {
            try {
                val jsonObject = JSONObject(jsonStr)
                etag = jsonObject["etag"]?.toString() ?: ""
                url = jsonObject["url"]?.toString() ?: ""
            } catch (e: JSONException) {
                LOG.w("PrefetchInfo", Log.getStackTraceString(e))
            }
        }
    }

    fun toJSONStr(): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("etag", etag)
            jsonObject.put("url", url)
        } catch (e: JSONException) {
            LOG.e("PrefetchInfo", Log.getStackTraceString(e))
        }
        return jsonObject.toString()
    }
}
