/*
 * Sends a group enable flag as an Int, defaulting to 0.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class EnableSessionGroupRequest(
    @JvmField
    @SerializedName("groupEnable")
    val groupEnable: Int = 0
) {
}
