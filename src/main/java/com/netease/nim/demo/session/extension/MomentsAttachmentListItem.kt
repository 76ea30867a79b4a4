/*
 * One media entry of a moment: URL, width, height and attachment type, each empty or zero when
 * absent.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MomentsAttachmentListItem(
    @SerializedName("url")
    val url: String = "",
    @SerializedName("width")
    val width: Int = 0,
    @SerializedName("height")
    val height: Int = 0,
    @SerializedName("attachmentType")
    val attachmentType: Int = 0,
) : Serializable
