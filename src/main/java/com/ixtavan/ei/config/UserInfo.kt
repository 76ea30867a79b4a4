/*
 * Gson-mapped user record holding only an integer userLevel that defaults to 0.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName

data class UserInfo(
    @SerializedName("userLevel")
    val userLevel: Int = 0,
) {
}
