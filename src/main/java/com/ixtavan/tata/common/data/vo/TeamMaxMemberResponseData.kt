/*
 * Mutable, Serializable holder of group size limits returned by the server.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName
import com.ixtavan.tata.common.Constant

import java.io.Serializable

/**
 * Fields keep their initial values whenever the JSON leaves them out, since the class has a no-arg
 * constructor.
 */
class TeamMaxMemberResponseData:Serializable {
    @SerializedName("tencentMeetingMaxNumber")
    var tencentMeetingMaxNumber: Int = 0
    @SerializedName("limitPeopleNumber")
    var limitPeopleNumber :Int = 20000
    @SerializedName("todoPeopleMaxNumber")
    var todoPeopleMaxNumber :Int = Constant.TODO_PARTICIPANT_LIMIT
    @SerializedName("fileTransferImCode")
    var fileTransferImCode :String = ""
}
