/*
 * Request body that Gson serializes with the single key searchWord.
 */
package com.netease.nim.uikit.business.team.model

import com.google.gson.annotations.SerializedName

data class SearchRobotRequest(@SerializedName("searchWord") val searchWord: String)
