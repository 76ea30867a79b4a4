package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field has a default, so Gson can build an instance with no arguments, and keys missing
 * from the JSON keep their defaults. An explicit JSON null still lands in non-null fields.
 * Serializable lets it travel in an Intent or Bundle.
 */
data class ChattingMedia(
    @SerializedName("avatarThumb") val avatarThumb: String = "",
    @SerializedName("duration") val duration: Int = 0,
    @SerializedName("extension") val extension: String? = "",//视频后缀
    @SerializedName("fileMd5") val fileMd5: String? = "",//文件Md5值
    @SerializedName("fileName") val fileName: String? = "",//文件原始名称
    @SerializedName("fileSize") val fileSize: Long = 0L,//	文件大小,单位是B
    @SerializedName("fileUrl") val fileUrl: String = "",//	文件原始地址
    @SerializedName("height") val height: Int = 0,//	图片的高度 或者 视频的高度，像素单位
    @SerializedName("idClient") val idClient: String = "",//	客户侧的定位id
    @SerializedName("imCode") val imCode: String = "",//	发送人网易id 或者群id
    @SerializedName("messageId") val messageId: String = "",//	单聊记录id
    @SerializedName("messageType") val messageType: Int = 0,//	消息类型 1:文本 2:图片 3:视频 4:音频 5:表情 6:@消息体
    @SerializedName("senderDisplayNumber") val senderDisplayNumber: String = "",//	发送人企业展示号
    @SerializedName("senderName") val senderName: String = "",//	群的展示名称 或者 群内的人名称
    @SerializedName("sessionTime") val sessionTime: Long = 0,//	发送时间戳
    @SerializedName("width") val width: Int = 0,//	图片的宽度 或者 视频的宽度，像素单位
) : Serializable
