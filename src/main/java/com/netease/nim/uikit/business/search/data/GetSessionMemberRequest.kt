/*
 * Request body for a member search, carrying a query word and the team's IM id as JSON.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName

class GetSessionMemberRequest(@SerializedName("queryWord")
                              val queryWord: String = "",
                              @SerializedName("teamImId")
                              val teamImId: String = "")
