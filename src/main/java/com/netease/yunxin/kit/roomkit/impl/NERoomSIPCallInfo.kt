/*
 * Gson model of a SIP call, where the JSON field repeatedCall fills isRepeatedCall.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.google.gson.annotations.SerializedName

data class NERoomSIPCallInfo(
  val userUuid: String?,
  val name: String?,
  @SerializedName("repeatedCall") val isRepeatedCall: Boolean
)
