/*
 * Image metadata with JSON keys that match the property names through Gson. Every constructor
 * parameter has a default, so Kotlin generates a no-argument constructor, and fields missing from
 * the JSON keep their empty-string or zero values.
 */
package com.netease.nim.uikit.common.media.model

import com.google.gson.annotations.SerializedName

data class RevokeImageInfo(@SerializedName("name")
                           var name: String = "",
                           @SerializedName("path")
                           var path: String = "",
                           @SerializedName("size")
                           var size: Long = 0,
                           @SerializedName("width")
                           var width: Int = 0,
                           @SerializedName("height")
                           var height: Int = 0,
                           @SerializedName("extension")
                           var extension: String = "",
                           @SerializedName("url")
                           var url: String = "")
