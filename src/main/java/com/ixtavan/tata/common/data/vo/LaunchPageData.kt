/*
 * Describes one launch page as parsed from JSON: url, title, showTime, a startTime–endTime window,
 * appDisplayTimes and id, and it implements Serializable so Java serialization can write it.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * localPath is read from key ex_localPath, and url, title and localPath default to empty strings
 * but are nullable.
 */
data class LaunchPageData(
    @SerializedName("url")
    var url: String? = "",
    @SerializedName("title")
    var title: String? = "",
    @SerializedName("showTime")
    var showTime: Long = 0,
    @SerializedName("startTime")
    var startTime: Long = 0,
    @SerializedName("endTime")
    var endTime: Long = 0,
    @SerializedName("appDisplayTimes")
    var appDisplayTimes: Int = 0,
    @SerializedName("id")
    var id: Int = 0,
    @SerializedName("ex_localPath")
    var localPath: String?  = "",
): Serializable
