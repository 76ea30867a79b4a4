/*
 * Page of OpenTeamItem entries plus a hasMore Boolean and the page number and size. It extends
 * HttpResponse with itself as the type argument, and only openTeamList lacks a default.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

class GetOpenTeamResponse(
    @SerializedName(value = "openTeamList")
    val openTeamList: List<OpenTeamItem>,
    @SerializedName(value = "hasMore")
    val hasMore: Boolean = false,
    @SerializedName(value = "pageNumber")
    val pageNumber: Int = 0,
    @SerializedName(value = "pageSize")
    val pageSize: Int = 0
) : HttpResponse<GetOpenTeamResponse>()
