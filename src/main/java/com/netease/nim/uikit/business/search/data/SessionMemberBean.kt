/*
 * Holds one session member's profile as read by Gson and is Serializable. isInTeam checks
 * validFlag and isResign checks hrStatus, so neither reads any other field. The companion
 * constants give numeric member role codes.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * companyId is the only field that defaults to 1, while the other Ints default to 0. So a member
 * built from defaults has validFlag 0 and hrStatus "", and both isInTeam and isResign return
 * false.
 */
data class SessionMemberBean(
    @SerializedName("avatarThumb")
    val avatarThumb: String = "",
    @SerializedName("displayNumber")
    val displayNumber: String = "",
    @SerializedName("imCode")
    val imCode: String = "",
    @SerializedName("memberType")
    val memberType: Int = 0,
    @SerializedName("name")
    val name: String = "",
    @SerializedName("hrStatus")
    val hrStatus: String = "",
    @SerializedName("validFlag")
    val validFlag: Int = 0,
    @SerializedName("domain")
    val domain: String = "",
    @SerializedName("departmentPathName")
    val departmentPathName: String = "",
    @SerializedName("companyId")
    val companyId: Int = 1,
    @SerializedName("companyShortName")
    val companyShortName: String = ""
) : Serializable {

    /**
     * 是否在账户中
     * @return true: 在账户中 | false: 非账户中
     */
    fun isInTeam() = validFlag == 1

    /**
     * 是否是离职员工
     * @return true: 离职 | false: 在职
     */
    fun isResign() = hrStatus == "I"

    /**
     * The codes are not contiguous, with nothing between 3 and 7, and RESIGN equals 0, the same as
     * the default memberType.
     */
    companion object {
        const val RESIGN = 0 // 离职/非账户成员
        const val OWNER = 1 // 群主
        const val ADMIN = 2 // 管理员
        const val NORMAL = 3 // 普通成员
        const val ROBOT = 7 // 机器人
    }
}
