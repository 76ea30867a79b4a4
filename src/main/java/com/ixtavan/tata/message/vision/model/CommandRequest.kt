package com.ixtavan.tata.message.vision.model

import com.google.gson.annotations.SerializedName

/**
 * Request body whose single queryWord field Gson serializes under that name.
 */
class CommandRequest(
    @SerializedName("queryWord") val queryWord: String = ""
)
