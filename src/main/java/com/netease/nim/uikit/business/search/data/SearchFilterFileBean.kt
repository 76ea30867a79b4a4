/*
 * Describes one file attachment read by Gson, with each field taken from the JSON key of the same
 * name.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so an instance can be built with no arguments.
 */
data class SearchFilterFileBean(
    @SerializedName("extension")
    val extension: String = "",
    @SerializedName("fileMd5")
    val fileMd5: String = "",
    @SerializedName("fileName")
    val fileName: String = "",
    @SerializedName("fileSize")
    val fileSize: Int = 0,
    @SerializedName("fileUrl")
    val fileUrl: String = ""
)
