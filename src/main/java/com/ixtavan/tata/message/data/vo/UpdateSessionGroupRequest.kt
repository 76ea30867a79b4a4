package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * @param name 分组名称
 * @param id 分组id
 * @param visible 0: 不展示，1：展示
 * @param sessionList 当前需要更新的分组、客户列表*/
class UpdateSessionGroupRequest (
    @JvmField
    @SerializedName("name")
    val name: String = "",

    @JvmField
    @SerializedName("id")
    val id: String = "",

    @JvmField
    @SerializedName("visible")
    val visible: Int = 0,

    @JvmField
    @SerializedName("sessionList")
    var sessionList: List<Session> = ArrayList(),
)
