/*
 * Data payload of QueryPointListResponse, holding the list of PointChanged records.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.message.session.PointChanged
import com.google.gson.annotations.SerializedName

data class QueryPointList(
    @SerializedName("pointList")
    val pointList: List<PointChanged> = listOf()
)
