/*
 * Describes a shared moment: author avatar and name, text, type, number, media items and a link
 * message. Each field has a default, so keys missing from the JSON leave usable values.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MomentsAttachmentList(
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("momentContent")
    val momentContent: String = "",
    @SerializedName("momentType")
    val momentType: Int = 0,
    @SerializedName("momentNumber")
    val momentNumber: Long = 0L,
    @SerializedName("attachmentList")
    val attachmentList: List<MomentsAttachmentListItem> = listOf(),
    @SerializedName("linkMessage")
    val linkMessage: MomentsLinkMessage = MomentsLinkMessage()
) : Serializable
