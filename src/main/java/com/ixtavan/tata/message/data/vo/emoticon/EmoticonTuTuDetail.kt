/*
 * Describes one emoticon entry read from JSON: id, file extension, pixel width and height, name,
 * two URLs, an MD5 string for the original URL, and two visibility flags.
 */
package com.ixtavan.tata.message.data.vo.emoticon

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor, and fields absent
 * from the JSON stay at zero, empty or false.
 */
data class EmoticonTuTuDetail(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("extension") val extension: String = "",
        @SerializedName("height") val height: Int = 0,
        @SerializedName("emoticonName") val emoticonName: String = "",
        @SerializedName("originalUrl") val originalUrl: String = "",
        @SerializedName("originalUrlMd5") val originalUrlMd5: String = "",
        @SerializedName("url") val url: String = "",
        @SerializedName("width") val width: Int = 0,
        @SerializedName("visibleState") val visibleState: Boolean = false,
        @SerializedName("published") val published: Boolean = false,
)
