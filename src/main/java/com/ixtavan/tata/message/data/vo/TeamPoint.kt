package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * 拉新点检 - 对一个群打点
 * @param sId scrm id
 * @param cId wx id
 * @param msgFrom user's wx im id
 * @param msgTime 消息会话时间
 * @param time 点检时间
 * @param imCode 消息类型
 */
data class TeamPoint (

    @SerializedName("sId")
    val sId: Long = 0,

    @SerializedName("cId")
    val cId: String = "", // 用户微信 id

    @SerializedName("msgFrom")
    val msgFrom: String = "", // 用户 wx im id

    @SerializedName("msgTime")
    val msgTime: Long = 0, // 消息会话时间

    @SerializedName("time")
    val time: Long = 0, // 点检时间

    @SerializedName("imCode")
    val imCode: String = ""
)
