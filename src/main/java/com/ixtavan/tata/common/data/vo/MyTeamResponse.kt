/*
 * Response payload splitting teams into managed and joined groups, each a mutable list that starts
 * empty.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

class MyTeamResponse(
    @SerializedName("manage")
    val manage: MutableList<MyTeamItem> = arrayListOf(),
    @SerializedName("joined")
    val joined: MutableList<MyTeamItem> = arrayListOf()
) : HttpResponse<MyTeamResponse>()
