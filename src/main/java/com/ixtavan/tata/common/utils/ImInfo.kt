package com.ixtavan.tata.common.utils

import com.google.gson.annotations.SerializedName

/**
 * Private chat configuration from /registration/im-info.
 */
data class ImInfo(
    @SerializedName("advancedServiceConfig") val advancedServiceConfig: AdvancedServiceConfig? = null,
    @SerializedName("clearTradeEnable") val clearTradeEnable: Boolean = false,
    @SerializedName("mobileCopyEnable") val mobileCopyEnable: Boolean = false,
    @SerializedName("mobilePayEnable") val mobilePayEnable: Boolean = false,
) {
    /**
     * rn is 1 when the advanced service is on.
     */
    data class AdvancedServiceConfig(
        @SerializedName("rn") val rn: Int = 0,
    )
}
