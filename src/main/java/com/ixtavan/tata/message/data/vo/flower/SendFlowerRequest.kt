/*
 * Request body naming the flower receiver, sent under the flowerReceiver key.
 */
package com.ixtavan.tata.message.data.vo.flower

import com.google.gson.annotations.SerializedName

data class SendFlowerRequest(
    @SerializedName("flowerReceiver")
    val flowerReceiver: String = ""
)
