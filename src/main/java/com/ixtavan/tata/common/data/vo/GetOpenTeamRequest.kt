/*
 * Paging request body in which callers always pass the page number and page size explicitly.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class GetOpenTeamRequest(
    @SerializedName("pageNumber")
    val pageNumber: Int,
    @SerializedName("pageSize")
    val pageSize: Int
)
