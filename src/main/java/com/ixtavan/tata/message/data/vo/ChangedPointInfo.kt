/*
 * Holds PointChanged entries under pointChangedList, and defaults to an empty list when the key is
 * absent.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.message.session.PointChanged
import com.google.gson.annotations.SerializedName

data class ChangedPointInfo(
    @SerializedName("pointChangedList")
    val pointChangedList: List<PointChanged> = emptyList()
)
