/*
 * Gson request body with lastTime, lastMessageId and size; unset fields go out as 0 or empty
 * strings.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class GetSearchInCollectionPicRequest(
    @SerializedName("lastTime")
    val lastTime: Long = 0,
    @SerializedName("lastMessageId")
    val lastMessageId: String = "",
    @SerializedName("size")
    val size: String = "",
)
