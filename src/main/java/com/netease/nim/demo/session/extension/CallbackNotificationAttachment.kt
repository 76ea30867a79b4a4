/*
 * Carries a type-10008 callback notification. Incoming JSON is logged, then mapped into Data with
 * Gson. packData serializes it back with fastjson. getDisplayText turns the numeric state into a
 * status line whose wording depends on whether DefaultUtils reports the current viewer as a
 * teacher. The digest is that same text with no peer override.
 */
package com.netease.nim.demo.session.extension

import android.util.Log
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import utils.DefaultUtils

/**
 * 回拨通知卡 attachment
 *
 * 对应 IM 自定义消息 type=10008
 *
 * 包含：
 * - callbackRecordId：回拨记录 id
 * - state：回拨状态（1~5）
 * - teacherUserId / teacherYxUserId：老师信息
 * - liveId：关联的直播 id
 * - ts：时间戳
 */
class CallbackNotificationAttachment : CustomAttachment(10008) {

    /** 全量载荷 */
    var data: Data = Data()

    data class Data(
        @SerializedName("callbackRecordId") val callbackRecordId: String = "",
        @SerializedName("state") val state: Int = 0,
        @SerializedName("teacherUserId") val teacherUserId: String = "",
        @SerializedName("teacherYxUserId") val teacherYxUserId: String = "",
        @SerializedName("teacherNickname") val teacherNickname: String = "",
        @SerializedName("userNickname") val userNickname: String = "",
        @SerializedName("teacherAvatar") val teacherAvatar: String = "",
        @SerializedName("liveId") val liveId: String = "",
        @SerializedName("ts") val ts: Long = 0L,
        @SerializedName("popup") val popup: Map<String, Any>? = null
    ) : Serializable

    override fun parseData(data: JSONObject) {
        Log.d("Callback10008", "原始10008结构: ${data.toJSONString()}")
        try {
            // The catch is empty, so on a parse failure the previous data value stays in place,
            // which starts as an all-empty Data.
            this.data = Gson().fromJson(data.toJSONString(), Data::class.java)
        } catch (e: Exception) {
        }
    }

    override fun packData(): JSONObject {
        return JSON.toJSON(data) as JSONObject
    }

    override fun getDigest(): String = getDisplayText()

    /**
     * 根据当前角色 & 状态生成卡片文案
     */
    @JvmOverloads
    fun getDisplayText(peerNickname: String? = null): String {
        val isTeacher = DefaultUtils.isTeacher()
        // A non-empty argument wins. Otherwise a teacher sees the user's nickname and anyone else
        // sees the teacher's nickname.
        val peer = peerNickname?.takeIf { !it.isNullOrEmpty() }
            ?: (if (isTeacher) data.userNickname else data.teacherNickname)
        // Example: with state 3 and peer "A", a teacher sees "用户A拒绝了回拨申请" and others see "回拨已拒绝".
        // The peer name appears in teacher text for states 1 to 4 and in other users' text only
        // for state 1. Any state outside 1 to 5, including the default 0, yields "".
        return when (data.state) {
            1 -> if (isTeacher) "已向${peer}发起回拨" else "${peer}发起回拨"
            2 -> if (isTeacher) "用户${peer}已接听" else "回拨已接听"
            3 ->  if (isTeacher) "用户${peer}拒绝了回拨申请" else "回拨已拒绝"
            4 -> if (isTeacher) "用户${peer}未应答" else "回拨未接听"
            5 -> if (isTeacher) "连麦未接听" else "连麦申请未接听"
            else -> ""
        }
    }
}
