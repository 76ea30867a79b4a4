/*
 * Gson model pairing one pop-up window detail with a list of floating window details; both are
 * nullable but default to empty instances.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

data class CommonImageDialogData(
        @SerializedName("popWindowDetail")
        val popWindowDetail: PopWindowDetail? = PopWindowDetail(),
        @SerializedName("floatingWindowDetail")
        val floatingWindowDetail: List<FloatingWindowDetail>? = ArrayList()
)
