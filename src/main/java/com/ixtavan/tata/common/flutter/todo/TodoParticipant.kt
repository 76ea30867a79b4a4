package com.ixtavan.tata.common.flutter.todo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson skips the Kotlin constructor for this class because some fields have no defaults, so these
 * defaults do not apply and an absent key can leave a non-null String as null.
 */
data class TodoParticipant(
        @SerializedName("displayNumber")
        val displayNumber: String = "",
        @SerializedName("imCode")
        val imCode: String = "",
        @SerializedName("name")
        val name: String = "",
        @SerializedName("avatarThumb")
        val avatarThumb: String?,
        @SerializedName("departmentPathName")
        val departmentPathName: String = "",
        @SerializedName("isOuter")
        val isOuter: Int?,
        @SerializedName("hrStatus")
        val hrStatus: String = "",
        @SerializedName("todoStatus")
        val todoStatus: Int?,
        @SerializedName("companyId")
        val companyId: Int = 0,
        @SerializedName("companyType")
        val companyType: Int = 0,
        @SerializedName("companyShortName")
        val companyShortName: String = "",
        @SerializedName("isCreator")
        val isCreator: Int = 0,
        @SerializedName("isMySelf")
        val isMySelf: Int = 0
) : Serializable
