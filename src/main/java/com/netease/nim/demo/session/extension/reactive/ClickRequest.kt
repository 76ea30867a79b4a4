/*
 * Body that ReactiveCardApi.click posts to report which button of which card was pressed; unset
 * fields default to empty strings.
 */
package com.netease.nim.demo.session.extension.reactive

import com.google.gson.annotations.SerializedName

data class ClickRequest(
    @SerializedName("sessionType") val sessionType:String = "",
    @SerializedName("fromNumber") val fromNumber:String = "",
    @SerializedName("cardId") val cardId:String = "",
    @SerializedName("buttonKey") val buttonKey:String = ""
)
