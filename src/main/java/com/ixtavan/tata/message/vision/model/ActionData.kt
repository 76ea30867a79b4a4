package com.ixtavan.tata.message.vision.model

import com.google.gson.annotations.SerializedName

/**
 * Payload holding a list of actions and a result flag, both defaulted.
 */
data class ActionData(
    @SerializedName("actionList") val actionList: List<Action> = listOf(),
    @SerializedName("result") val result: Boolean = false
)
