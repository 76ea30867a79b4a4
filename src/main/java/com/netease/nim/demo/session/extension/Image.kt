/*
 * Holds an image's height, url, width and ext as strings read from the same-named JSON keys, and
 * each one defaults to empty.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

data class Image(
        @SerializedName(value = "height")
        val height:String="",
        @SerializedName(value = "url")
        val url:String="",
        @SerializedName(value = "width")
        val width:String="",
        @SerializedName(value = "ext")
        val ext:String=""
        )
