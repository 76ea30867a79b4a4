/*
 * Gson-mapped launch page settings with a link, a title, a display time, and cached and fallback
 * local paths, where disabled() reports whether a usable link exists.
 */
package com.ixtavan.tata.common.user

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GetLaunchPageData : Serializable {
    @SerializedName("url")
    var url : String? = ""
    @SerializedName("title")
    var title : String? = ""
    /**
     * 展示时长
     */
    @SerializedName("showTime")
    var showTime : Long = 1000

    /**
     * 本地路径
     */
    @SerializedName("localPath")
    var localPath : String? = ""

    /**
     * 兜底本地路径
     */
    @SerializedName("fallbackLocalPath")
    var fallbackLocalPath : String? = ""

    /**
     * True when url is null, empty or only whitespace, for example "  ". toString reports the same
     * result.
     */
    fun disabled(): Boolean {
        return url.isNullOrBlank()
    }

    override fun toString(): String {
        return "GetLaunchPageData(url=$url, title=$title, disabled=${disabled()}, showTime=$showTime, localPath=$localPath, fallbackLocalPath=$fallbackLocalPath)"
    }
}
