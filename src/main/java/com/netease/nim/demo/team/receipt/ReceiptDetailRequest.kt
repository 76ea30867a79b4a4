/*
 * Request body that Gson serializes with teamImId and messageId keys; both ids are strings that
 * default to "0".
 */
package com.netease.nim.demo.team.receipt

import com.google.gson.annotations.SerializedName

class ReceiptDetailRequest(
    @SerializedName("teamImId")
    val teamImId : String = "0",
    @SerializedName("messageId")
    val messageId : String = "0",
)
