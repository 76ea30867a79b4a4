package com.ixtavan.tata.message.vision.model

import com.google.gson.annotations.SerializedName

/**
 * Gson-mapped command text and description, both defaulting to empty strings.
 */
data class Command(
    @SerializedName("commandDesc") val commandDesc: String = "",
    @SerializedName("commandText") val commandText: String = ""
)
