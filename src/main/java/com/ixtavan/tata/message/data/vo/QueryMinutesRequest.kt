/*
 * Gson request body for the minutes of one schedule.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class QueryMinutesRequest(

    @SerializedName("scheduleId")
    val scheduleId: String = "", // 日程id

    @SerializedName("needEditPerm")
    val needEditPerm: Int = 0 // 是否要查询是否编辑权限,1-需要查询,0-不需要查询

)
