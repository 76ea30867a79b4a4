package com.ixtavan.tata.message.data.vo.flower.values

import com.google.gson.annotations.SerializedName

//红花检测接口返回的结果类
data class CheckFlowerResult(
    //获得最新红花个数
    @SerializedName("valuesFlowerCount")
    val valuesFlowerCount: Int = 0,
    //获得最新红花名称
    @SerializedName("valuesFlowerName")
    val valuesFlowerName: String = "",
    //获得最近一条红花Id
    @SerializedName("valuesId")
    val valuesId: Int = 0
)
