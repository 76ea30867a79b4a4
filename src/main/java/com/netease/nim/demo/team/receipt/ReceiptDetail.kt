/*
 * Gson-mapped acks and noAcks string lists; because every parameter has a default, each starts
 * empty.
 */
package com.netease.nim.demo.team.receipt

import com.google.gson.annotations.SerializedName

class ReceiptDetail(
    @SerializedName("acks")
    val acks : List<String> = emptyList(),
    @SerializedName("noAcks")
    val noAcks : List<String> = emptyList(),
)
