/*
 * Holds one person record that Gson fills from JSON by the SerializedName keys. Every constructor
 * parameter has a default, mostly an empty string or -1, so Kotlin also gives the class a
 * no-argument constructor. Search lists see the record as model type 2 and view type
 * ITEM_VIEW_TYPE_SEARCH_EMPLOYEE. Serializable lets a whole record be handed between components.
 * Equality and hashing look only at imCode, so records that differ in every other field still
 * count as the same person in sets and maps.
 */
package com.ixtavan.tata.common.search

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The class is open, but equals compares exact runtime classes, so a subclass instance is never
 * equal to a plain Employee, even when both carry the same imCode.
 */
open class Employee(
        @SerializedName("nickname")
        val nickname: String = "",
        @SerializedName("initialValue")
        val initialValue: String = "",
        @SerializedName("remarkName")
        val remarkName: String = "",
        @SerializedName("searchField")
        val searchField: Int = -1,
        @SerializedName("status")
        val status: Int = -1,
        @SerializedName("displayNumber")
        val displayNumber: String? = "",
        /**
         * 人员ID
         */
        @SerializedName("lastName")
        val lastName: String = "",
        /**
         * 英文名
         */
        @SerializedName("firstName")
        val firstName: String = "",
        /**
         * 姓名
         */
        @SerializedName("name")
        val name: String = "",
        /**
         * namePinyin
         */
        @SerializedName("namePinyin")
        val namePinyin: String = "",
        /**
         * 性别
         */
        @SerializedName("sex")
        val sex: String = "",
        /**
         * 域
         */
        @SerializedName("domain")
        val domain: String = "",
        /**
         * 手机号码
         */
        @SerializedName("mobile")
        val mobile: String = "",
        /**
         * 部门Id
         */
        @SerializedName("department")
        val department: String = "",
        /**
         * 部门名称
         */
        @SerializedName("departmentPathName")
        val departmentPathName: String? = "",
        /**
         * 头像地址
         */
        @SerializedName("avatar")
        val avatar: String? = "",
        /**
         * 岗位名称
         */
        @SerializedName("position")
        val position: String = "",
        /**
         * 岗位Id
         */
        @SerializedName("positionNumber")
        val positionNumber: String = "",
        /**
         * 城市代码
         */
        @SerializedName("cityCode")
        val cityCode: String = "",
        /**
         * 城市名称
         */
        @SerializedName("city")
        val city: String = "",
        /**
         * 上级域
         */
        @SerializedName("leader")
        val leader: String = "",
        /**
         * 上级姓名
         */
        @SerializedName("leaderName")
        val leaderName: String = "",
        /**
         * 办公室
         */
        @SerializedName("office")
        val office: String = "",
        /**
         * 办公室代码
         */
        @SerializedName("officeCode")
        val officeCode: String = "",
        /**
         * 显示人员名单标识
         */
        @SerializedName("isShow")
        val isShow: String = "",
        /**
         * 人力归档标识
         */
        @SerializedName("hrStatus")
        val hrStatus: String = "",
        /**
         * 用工形式码
         */
        @SerializedName("employTypeCode")
        val employTypeCode: String = "",

        /**
         * 用工形式
         */
        @SerializedName("employType")
        val employType: String = "",

        /**
         * 进入时间
         */
        @SerializedName("entryDate")
        val entryDate: String = "",
        /**
         * 人员离开标识码
         */
        @SerializedName("employTap")
        val employTap: String = "",

        /**
         * 人员离开标识域
         */
        @SerializedName("reason")
        val reason: String = "",
        /**
         * 创建人
         */
        @SerializedName("createUser")
        val createUser: String = "",
        /**
         * 更新用户
         */
        @SerializedName("updateUser")
        val updateUser: String = "",
        /**
         * 签名
         */
        @SerializedName("signature")
        val signature: String = "",
        /**
         * im号
         */
        @SerializedName("imCode")
        val imCode: String = "",

        @SerializedName("medals")
        val medals: List<Int>? = emptyList(),

        @SerializedName("avatarThumb")
        val avatarThumb: String? = "",

        /**
         * 人员类型，正式员工为1，AI小T为7
         */
        @SerializedName("memberType")
        val memberType: String = "",

        /**
         * 企业id
         */
        @SerializedName("companyId")
        var companyId: Int = 0,

        /**
         * 企业类型
         */
        @SerializedName("companyType")
        var companyType: Int = 1,

        /**
         * 企业简称
         */
        @SerializedName("companyShortName")
        var companyShortName: String = ""
) : ModelType, Serializable, SearchType {

    // Every instance returns the constant 2 here, whatever its field values.
    override val modelType: Int
        get() = 2

    // Resolves to 3, which the search adapter uses to choose the employee row layout.
    override val searchType: Int
        get() = SearchCons.ITEM_VIEW_TYPE_SEARCH_EMPLOYEE

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Comparing javaClass rather than using an is-check keeps equals symmetric across
        // subclasses: an Employee and a subclass instance are unequal in both directions.
        if (javaClass != other?.javaClass) {
            return false
        }

        // This cast cannot fail, because the class check above has already rejected other types
        // and null.
        other as Employee

        // Only imCode decides equality, so two records with imCode "x" but names "A" and "B" are
        // equal. The mutable company fields play no part.
        if (imCode != other.imCode) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same single field that equals compares, which keeps the two consistent.
        // Changing companyId or the other var fields after an instance is put in a HashSet does
        // not move its bucket.
        return imCode.hashCode()
    }

    override fun toString(): String {
        // Prints all values except medals, memberType, companyId, companyType and
        // companyShortName. avatarThumb is nullable yet quoted, so a missing thumb shows as 'null'
        // in quotes.
        return "Employee(nickname='$nickname', initialValue='$initialValue', remarkName='$remarkName', searchField=$searchField, status=$status, displayNumber=$displayNumber, lastName='$lastName', firstName='$firstName', name='$name', namePinyin='$namePinyin', sex='$sex', domain='$domain', mobile='$mobile', department='$department', departmentPathName=$departmentPathName, avatar=$avatar, position='$position', positionNumber='$positionNumber', cityCode='$cityCode', city='$city', leader='$leader', leaderName='$leaderName', office='$office', officeCode='$officeCode', isShow='$isShow', hrStatus='$hrStatus', employTypeCode='$employTypeCode', employType='$employType', entryDate='$entryDate', employTap='$employTap', reason='$reason', createUser='$createUser', updateUser='$updateUser', signature='$signature', imCode='$imCode', avatarThumb='$avatarThumb')"
    }


    // Each type string is the raw value expected in memberType, so a check compares memberType
    // with Normal.type ("1") or Robot.type ("7") rather than with the enum itself.
    enum class MemberType(val type: String) {
        Normal("1"),
        Robot("7")
    }

}
