/*
 * Gson-serializable notice payload that maps the JSON keys userType, userId and imNoticeType onto
 * same-named fields.
 */
package com.netease.nim.uikit.business.session.fragment

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class UserNotice(
        @SerializedName("userType")
        val userType: Int,
        @SerializedName("userId")
        val userId: String,
        @SerializedName("imNoticeType")
        val imNoticeType: Int): Serializable
