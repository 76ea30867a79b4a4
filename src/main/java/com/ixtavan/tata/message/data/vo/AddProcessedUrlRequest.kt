/*
 * Request body that lists processed images under emoticonsList. Each entry gives a width, height,
 * url and file extension, and the toString overrides print every nested item.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class AddProcessedUrlRequest(@SerializedName("emoticonsList") val emoticonsList: List<RequestData>) {
    override fun toString(): String {
        return "AddProcessedUrlRequest(emoticonsList=$emoticonsList)"
    }

    /**
     * All four fields are required constructor parameters with no defaults, so each entry must be
     * fully specified.
     */
    class RequestData(@SerializedName("width") val width: Int,
                      @SerializedName("height") val height: Int,
                      @SerializedName("url") val url: String,
                      @SerializedName("extension") val extension: String) {
        override fun toString(): String {
            return "RequestData(width=$width, height=$height, url='$url', extension='$extension')"
        }
    }
}
