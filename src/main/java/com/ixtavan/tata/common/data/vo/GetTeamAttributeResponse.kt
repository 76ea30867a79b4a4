/*
 * Team attributes: isOpen and companyId as Ints, plus introduction text and teamImId strings. All
 * four fields have defaults, and the class extends HttpResponse typed with itself.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

class GetTeamAttributeResponse(
    @SerializedName("isOpen")
    val isOpen: Int = 0,
    @SerializedName("teamIntroduce")
    val teamIntroduce: String = "",
    @SerializedName("teamImId")
    val teamImId: String = "",
    @SerializedName("companyId")
    val companyId: Int = 0
) : HttpResponse<GetTeamAttributeResponse>()
