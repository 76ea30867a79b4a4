package com.ixtavan.tata.message.vision.model

import com.google.gson.annotations.SerializedName

/**
 * Payload holding a list of commands and a result flag, both defaulted.
 */
data class CommandData(
    @SerializedName("commands") val commands: List<Command> = listOf(),
    @SerializedName("result") val result: Boolean = false
)
