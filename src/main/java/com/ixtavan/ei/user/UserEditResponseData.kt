/*
 * Edit result with a required userInfo and an optional extInfo map.
 */
package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName

data class UserEditResponseData(
    @SerializedName("userInfo")
    val userInfo: UserInfo,
    @SerializedName("extInfo")
    val extInfo: Map<String, Any>?
)
