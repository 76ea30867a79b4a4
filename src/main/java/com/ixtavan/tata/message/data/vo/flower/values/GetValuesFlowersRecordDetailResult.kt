/*
 * Carries one send record's detail, mapped from JSON keys: the record id, flower name, receiver,
 * message and send time.
 */
package com.ixtavan.tata.message.data.vo.flower.values

import com.google.gson.annotations.SerializedName

/**
 * sendTime is kept as a String, so no date parsing happens here.
 */
data class GetValuesFlowersRecordDetailResult(
    //赠送记录记录ID
    @SerializedName("recordId")
    val recordId: Long = 0L,
    //属性图标名称
    @SerializedName("valuesFlowerName")
    val valuesFlowerName: String = "",
    //接收者信息
    @SerializedName("receiver")
    val receiver: Receiver = Receiver(),
    //赠言内容
    @SerializedName("content")
    val content: String = "",
    //送花时间
    @SerializedName("sendTime")
    val sendTime: String = ""

)
