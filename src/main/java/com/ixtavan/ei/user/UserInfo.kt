/*
 * Holds a user's profile and login data as one record that Gson fills from JSON, with each
 * property bound to a key by @SerializedName. Note that gender reads the capitalised key "Gender".
 * Because every constructor parameter has a default, Kotlin also emits a no-argument constructor,
 * so Gson can start from these defaults for keys that are absent. The class is Serializable for
 * Java serialization, and properties declared as var can be updated in place after parsing.
 */
package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * equals, hashCode and copy come from the data class and cover every constructor property,
 * including useNewLogin. Most defaults are empty or zero, but useNewLogin starts as true and
 * courseUnlockNum as 1.
 */
data class UserInfo(
    @SerializedName("useNewLogin")
    var useNewLogin: Boolean = true,
    @SerializedName("nickNameReal")
    val nickNameReal: String = "",
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("uid")
    val uid: String = "",
    @SerializedName("userId")
    val userId: String = "",
    @SerializedName("userLevel")
    var userLevel: Int = 0,
    @SerializedName("openId")
    val openId: String = "",
    @SerializedName("unionId")
    val unionId: String = "",
    @SerializedName("nickName")
    var nickName: String = "",
    @SerializedName("Gender")
    val gender: Int = 0,
    @SerializedName("thirdSrc")
    val thirdSrc: Int = 0,
    @SerializedName("avatarUrl")
    var avatarUrl: String = "",
    @SerializedName("phone")
    var phone: String = "",
    @SerializedName("year")
    val year: Int = 0,
    @SerializedName("month")
    val month: Int = 0,
    @SerializedName("city")
    val city: String = "",
    @SerializedName("province")
    val province: String = "",
    @SerializedName("country")
    val country: String = "",
    @SerializedName("stoneVal")
    val stoneVal: Int = 0,
    @SerializedName("utoken")
    val utoken: String = "",
    @SerializedName("firstLogin")
    val firstLogin: Int = 0,
    @SerializedName("identity")
    var identity: Int = 0,
    @SerializedName("userTag")
    val userTag: Int = 0,
    @SerializedName("stgy")
    val stgy: StagyBean = StagyBean(),
    @SerializedName("externId")
    var externId: String = "",
    @SerializedName("externSessionId")
    var externSessionId: String = "",
    @SerializedName("externLoginType")
    var externLoginType: Int = 0,
    @SerializedName("courseUnlockNum")
    var courseUnlockNum: Int = 1,
) : Serializable {

    // Omits useNewLogin and quotes string values, unlike the generated data class form.
    override fun toString(): String {
        // stgy is embedded through its own toString. A field added to the constructor will not
        // show up here unless it is also added to this string.
        return "UserInfo(nickNameReal='$nickNameReal', id=$id, uid='$uid', userId='$userId', " +
            "userLevel=$userLevel, openId='$openId', unionId='$unionId', nickName='$nickName', " +
            "gender=$gender, thirdSrc=$thirdSrc, avatarUrl='$avatarUrl', phone='$phone', year=$year, " +
            "month=$month, city='$city', province='$province', country='$country', stoneVal=$stoneVal, " +
            "utoken='$utoken', firstLogin=$firstLogin, identity=$identity, userTag=$userTag, stgy=$stgy, " +
            "externId='$externId', externSessionId='$externSessionId', externLoginType=$externLoginType, " +
            "courseUnlockNum=$courseUnlockNum)"
    }
}
