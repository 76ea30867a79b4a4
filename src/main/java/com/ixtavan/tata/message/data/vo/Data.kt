/*
 * Gathers mutable session, group, room, device and IM-code values in one Gson-mapped object. Each
 * property is a var with a starting value, so any subset can be filled.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * This is a plain class with a no-arg constructor, so Gson keeps these starting values for any key
 * missing from the JSON.
 */
class Data {
    @SerializedName("applyCount")
    var applyCount: Int = 0

    @SerializedName("changeType")
    var changeType: Int = 0

    @SerializedName("focusVideo")
    var focusVideo: Int = 0

    @SerializedName("followersChangeValue")
    var followersChangeValue: Int = 0

    @SerializedName("meetingIntelligentNote")
    var meetingIntelligentNote: Int = 0

    @SerializedName("operateType")
    var operateType = 0

    @SerializedName("roomId")
    var roomId = 0

    @SerializedName("serviceNumber")
    var serviceNumber: Long = 0

    /**
     * Unlike most of the strings here, this one and targetImCode and value start as null, so
     * readers must handle null.
     */
    @SerializedName("sourceImCode")
    var sourceImCode: String? = null

    @SerializedName("targetImCode")
    var targetImCode: String? = null

    @SerializedName("targetSessionType")
    var targetSessionType = 0

    @SerializedName("type")
    var type = 0

    @SerializedName("value")
    var value: String? = null

    @SerializedName("platform")
    var platform: String = "";

    @SerializedName("groupEnable")
    var groupEnable = 1

    @SerializedName("fromDevice")
    var fromDevice = "m"

    @SerializedName("imei")
    var imei = ""

    /**
     * Starts as an empty list, not null, so a request built in code carries an empty array when no
     * ids are added.
     */
    @SerializedName("groupId")
    var groupId: List<Int> = ArrayList()

    /**
     * Starts at -1 rather than 0, so an unset value stays distinct from an explicit 0.
     */
    @SerializedName("onlyTwoUser")
    var onlyTwoUser = -1

    @SerializedName("imCode")
    var imCode: String = ""

    @SerializedName("transferImCode")
    var transferImCode: String = ""

    @SerializedName("targetSessionId")
    var targetSessionId: String = ""
}
