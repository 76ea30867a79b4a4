/*
 * Serializable Gson model for the flower mall card: title, description, image url and link url,
 * all empty by default; the description also feeds FlowerMallAttachment's digest.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FlowerMallAttachmentData(
        @SerializedName("merchandiseTitle")
        val merchandiseTitle: String = "",
        @SerializedName("merchandiseDesc")
        val merchandiseDesc: String = "",
        @SerializedName("merchandiseImgUrl")
        val merchandiseImgUrl: String = "",
        @SerializedName("merchandiseUrl")
        val merchandiseUrl: String = "") : Serializable
