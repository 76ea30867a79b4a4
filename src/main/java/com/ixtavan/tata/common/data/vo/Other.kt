/*
 * Holds an extra entry keyed by appCode, plus fixed code values kept in its companion object.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Every field is a String defaulting to empty, so absent JSON keys keep those defaults.
 */
data class Other(
    @SerializedName("appCode")
    val appCode: String = "",
    @SerializedName("linkAddress")
    val linkAddress: String = "",
    @SerializedName("number")
    val number: String = "",
    @SerializedName("textHint")
    val textHint: String = "",
    @SerializedName("defaultIcon")
    val defaultIcon: String = ""
) {

    /**
     * The codes are String constants of the same type as appCode, so comparisons with it are by
     * string equality and not by number.
     */
    companion object {
        const val APP_CODE_ACCESS: String = "99998"
        const val APP_CODE_ANNIVERSARY: String = "99997"
        const val APP_CODE_APPROVE: String = "99999"
    }
}
