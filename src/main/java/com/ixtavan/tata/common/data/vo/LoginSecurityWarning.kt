/*
 * Holds an onlineNumber count and a popFlag code, each defaulting to 0.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class LoginSecurityWarning (
    @SerializedName("onlineNumber")
    val onlineNumber: Int = 0,
    @SerializedName("popFlag")
    val popFlag: Int = 0
)
