package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

// 每一个抽到红包的信息
data class RedPacketDetail(
    @SerializedName("displayNumber")
    val displayNumber: String = "",//展示Id,自己的userId取自全局变量
    @SerializedName("money")
    val money: String = "",//金额,单位为元(分保留两位小数)
    @SerializedName("drawTime")
    val drawTime: Long = 0L,//抽取时间
    @SerializedName("role")
    val role: Int = 0,//角色 ,角色0:学生 1:助教 2:老师 3:机构
    @SerializedName("name")
    val name: String = "",//名字
    @SerializedName("avatar")
    val avatar: String = "",//里面有学段(primarySchool小学,juniorSchool初中,highSchool高中)
    @SerializedName("companyType")
    val companyType: Int = 1,//所属机构类型
    @SerializedName("companyId")
    val companyId: Int = 1,//所属机构ID
    @SerializedName("companyShortName")
    val companyShortName: String = "",//所属机构名称
)
