package com.ixtavan.tata.common.flutter.report

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @description ：选择抄送对象时需要的员工属性参数
 */
data class ReportCCEmployee(
    @SerializedName("displayNumber")
    val displayNumber: String = "",

    @SerializedName("imCode")
    val imCode: String = "",

    @SerializedName("name")
    val name: String = "",

    @SerializedName("avatarThumb")
    val avatarThumb: String = ""

) : Serializable
