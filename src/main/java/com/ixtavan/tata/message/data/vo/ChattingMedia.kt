/*
 * Holds one chat media item, with its file, size, sender and message details, as Gson maps it from
 * JSON keys of the same names. Being Serializable, it can be passed whole wherever Java
 * serialization is used.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor,
 * and fields missing from the JSON keep their default.
 */
data class ChattingMedia(

    @SerializedName("avatarThumb")
    val avatarThumb: String = "",
    @SerializedName("duration")
    val duration: Int = 0,
    @SerializedName("extension")
    val extension: String? = "",
    @SerializedName("fileMd5")
    val fileMd5: String? = "",
    @SerializedName("fileName")
    val fileName: String? = "",
    @SerializedName("fileSize")
    val fileSize: Long = 0,
    @SerializedName("fileUrl")
    val fileUrl: String = "",
    @SerializedName("height")
    val height: Int = 0,
    @SerializedName("idClient")
    val idClient: String? = "",
    @SerializedName("imCode")
    val imCode: String = "",
    @SerializedName("messageId")
    val messageId: String = "",
    @SerializedName("messageType")
    val messageType: Int = 0,
    @SerializedName("senderDisplayNumber")
    val senderDisplayNumber: String = "",
    @SerializedName("senderName")
    val senderName: String = "",
    @SerializedName("sessionTime")
    val sessionTime: Long = 0,
    @SerializedName("width")
    val width: Int = 0,
    @SerializedName("content")
    val  content: String = ""
    ) : Serializable
