/*
 * Gson-mapped scoring weights whose defaults 0.2, 0.5 and 0.3 add up to 1.0.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName

data class SpeechWeightConfig(
    @SerializedName("fluency")
    val fluency: Double = 0.2,
    @SerializedName("integrity")
    val integrity: Double = 0.5,
    @SerializedName("pronunciation")
    val pronunciation: Double = 0.3,
)
