package com.netease.nim.demo.session.redpacket

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 红包数据
 */
data class RedPacketBaseInfo(
    @SerializedName("number")
    val number: Long = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("isReceivedMessage")
    val isReceivedMessage: Boolean = false,
    @SerializedName("bodyUrl")
    val bodyUrl: String?,
    @SerializedName("imCode")
    val imCode: String,
    @SerializedName("redPacketType")
    val redPacketType: Int = 0,
    @SerializedName("overlayUrl")
    val overlayUrl: String?,
    @SerializedName("sendToWhoName")
    val sendToWhoName: String?,
    @SerializedName("sendToWho")
    val targetImCode: String?
) : Serializable
