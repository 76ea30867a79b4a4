/*
 * Status of one red packet, given as giftStatus and the packet's number as a string.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class RedPacketCheckStatusBean(
    @SerializedName("giftStatus")
    val giftStatus: Int,
    @SerializedName("number")
    val number: String = ""
)
