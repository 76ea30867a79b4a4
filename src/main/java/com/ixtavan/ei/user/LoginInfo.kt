/*
 * Login payload mapped by Gson; since every field has a default, keys missing from the JSON keep
 * those defaults.
 */
package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName

data class LoginInfo(
    @SerializedName("userInfo")
    val userInfo: UserInfo = UserInfo(),

    @SerializedName("appType")
    var appType: Int = 2,

    @SerializedName("isShowLevel")
    val isShowLevel: Int = 0,

    @SerializedName("registryMode")
    var registryMode: Int = 0
)
