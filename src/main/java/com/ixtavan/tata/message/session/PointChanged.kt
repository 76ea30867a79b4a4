/*
 * Gson-mapped record of a message with client and server ids, sender, create code, times and a
 * deleted flag. Missing fields keep these defaults, and deleted defaults to -1 rather than 0.
 */
package com.ixtavan.tata.message.session

import com.google.gson.annotations.SerializedName

data class PointChanged(
	@SerializedName("createImCode") val createImCode: String = "",
	@SerializedName("deleted") val deleted: Int = -1,
	@SerializedName("messageFrom") val messageFrom: String = "",
	@SerializedName("messageIdClient") val messageIdClient: String = "",
	@SerializedName("messageIdServer")	val messageIdServer: Long = 0,
	@SerializedName("messageTime") val messageTime: Long = 0,
	@SerializedName("updateTime") val updateTime: Long = 0
)
