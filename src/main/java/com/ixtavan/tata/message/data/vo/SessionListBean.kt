/*
 * Holds one contact's profile as returned in JSON and exposes it through the NIM SDK's NimUserInfo
 * interface, so the same object can be passed wherever that type is expected. The interface
 * getters map onto the Gson fields: the account comes from the accid value, the avatar turns a
 * null icon into an empty string, and the gender is decoded from the sex code. Email, birthday,
 * mobile and extension have no source here and return empty values. Extra boolean properties turn
 * the numeric or enum codes into flags. Every constructor parameter has a default, so Kotlin also
 * emits a no-argument constructor, which lets absent JSON keys keep these defaults.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

/*
* 状态	    含义	      状态码
* 在职	     ACTIVE	       1
* 离职	     INACTIVE	   2
* 员工入职中  IMPORTED	   3
* 员工停用	   STOP	       4
*
*/
class SessionListBean constructor(

        /**
         * 工号或者部门正职ID
         */
        @SerializedName("displayNumber") val displayNumber: String = "",
        /**
         * 本地显示标识
         */
        @SerializedName("accid") val imCode: String = "",
        /**
         * name_bj
         */
        @SerializedName("name") var name_bj: String = "",
        /**
         * sex
         */
        @SerializedName("sex") val sex: String = "",
        /**
         * 多级部门分割
         */
        @SerializedName("departmentPathName") val departmentPathName: String = "",
        /**
         * avatar_bj
         */
        @SerializedName("icon") val avatar_bj: String? = "",
        /**
         * signature_bj
         */
        @SerializedName("signature") val signature_bj: String = "",
        /**
         * city
         */
        @SerializedName("city") val city: String = "",
        /**
         * 系统标识
         */
        @SerializedName("domain") val domain: String = "",

        /**
         * 直接上级工号或者人员正职ID
         */
        @SerializedName("leader") val leader: String = "",

        /**
         * 直接上级工号或者人员正职名称
         */
        @SerializedName("leaderName") val leaderName: String = "",

        /**
         * 职位
         */
        @SerializedName("position") val position: String = "",
        @SerializedName("isServiceNum") val sessionP2PTypeEnum: SessionP2PTypeEnum = SessionP2PTypeEnum.NORMAL,
        /**
         * 员工状态描述
         */
        @SerializedName("description") val description: String = "",
        /**
         * 员工状态,当为NORMAL的时候，展示description状态， 反之description内容为空
         */
        @SerializedName("hrStatus") val hrStatus: String = "",
        /**
         * 激活状态,1为激活
         */
        @SerializedName("isActive") val isActive: Int = 1,
        /**
         * 勋章
         */
        @SerializedName("medals") val medals: List<Int> = emptyList(),
        /**
         * 公司ID
         */
        @SerializedName("companyId") val companyId: Int = 1,
        /**
         * 公司缩写
         */
        @SerializedName("companyShortName") val companyShortName: String = "",

        /**
         * 公司类型
         */
        @SerializedName("companyType") val companyType: Int = 1,
        /**
         * 0-公告消息提醒
         * 1-紧急消息提醒
         */
        @SerializedName("imNoticeType") val imNoticeType: Int = 0,
        /**
         * 2-主持人
         */
        @SerializedName("userType") val userType: Int = 1,
        /**
         * 通用user Id,防止多人拥有同一个accid
         */
        @SerializedName("userId") val userId: String = "",
        /**
         * 1-企业 'ENTERPRISE' , 2-个人 'PERSONAL'
         */
        @SerializedName("serviceCategory") val serviceCategory: Int = 1,
        /**
         * 会员等级，0-默认，1-白金，2-钻石
         */
        @SerializedName("membershipLevel") val membershipLevel: Int = 0) : NimUserInfo {

    /**
     * avatar_bj
     */
    override fun getAvatar(): String = avatar_bj ?: ""

    /**
     * email
     */
    override fun getEmail(): String = ""

    /**
     * name_bj
     */
    override fun getName(): String = name_bj

    // name_bj is the only mutable field. Writing it here makes later getName() and toString()
    // calls return the new name without rebuilding the bean.
    fun setName(name: String) {
        name_bj = name
    }

    /**
     * 性别
     */
    override fun getGenderEnum(): GenderEnum = when (sex) {
        "1" -> {
            //男
            GenderEnum.MALE
        }
        "2" -> {
            //女
            GenderEnum.FEMALE
        }
        else -> GenderEnum.UNKNOWN
    }

    // Returns a new empty HashMap on every call rather than null, so callers can read from it or
    // put into it without a null check. Anything they put into it is gone on the next call.
    override fun getExtensionMap(): Map<String, Any>? = HashMap()

    /**
     * 个性签名
     */
    override fun getSignature(): String = signature_bj

    // This bean keeps no extension string, so this is always empty whatever the JSON held.
    override fun getExtension(): String = ""

    /**
     * 生日
     */
    override fun getBirthday(): String = ""

    /**
     * 手机
     */
    override fun getMobile(): String = ""

    /**
     * 账号
     */
    override fun getAccount(): String = imCode

    // This property is computed and has no backing field, so the JSON key isServiceNum maps only
    // to sessionP2PTypeEnum. The flag is true only for SERVICE.
    val isServiceNum: Boolean
        get() = sessionP2PTypeEnum == SessionP2PTypeEnum.SERVICE


    // Host means userType 2. The default of 1, or any other code, gives false.
    val isHost: Boolean
        get() = userType == 2

    // This flag and the other type flags each test one enum constant, so at most one of
    // isServiceNum, isSystemNum, isRobot and isPerson can be true.
    val isSystemNum: Boolean
        get() = sessionP2PTypeEnum == SessionP2PTypeEnum.SYSTEM

    val isRobot: Boolean
        get() = sessionP2PTypeEnum == SessionP2PTypeEnum.ROBOT

    // True by default, since sessionP2PTypeEnum defaults to NORMAL when the key is absent.
    val isPerson: Boolean
        get() = sessionP2PTypeEnum == SessionP2PTypeEnum.NORMAL

    // Only the exact value 1 counts as active, and a missing key stays 1. A value of 0, 2 or any
    // other number reads as inactive.
    val isActiveState: Boolean
        get() = isActive == 1

    // The imCode value is printed under the label userId. The fields from imNoticeType through
    // membershipLevel are not printed at all.
    override fun toString(): String {
        return "SessionListBean(displayNumber='$displayNumber', userId='$imCode', name_bj='$name_bj', sex='$sex', departmentPathName='$departmentPathName', avatar_bj=$avatar_bj, signature_bj='$signature_bj', city='$city', domain='$domain', leader='$leader', leaderName='$leaderName', position='$position', sessionP2PTypeEnum=$sessionP2PTypeEnum, description='$description', hrStatus='$hrStatus', isActive=$isActive, medals=$medals, companyId=$companyId, companyShortName='$companyShortName', companyType=$companyType)"
    }


}
