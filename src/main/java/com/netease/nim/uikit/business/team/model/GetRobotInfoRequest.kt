/*
 * Request body that Gson serializes with the single key imCode.
 */
package com.netease.nim.uikit.business.team.model

import com.google.gson.annotations.SerializedName

data class GetRobotInfoRequest(@SerializedName("imCode") val imCode: String)
