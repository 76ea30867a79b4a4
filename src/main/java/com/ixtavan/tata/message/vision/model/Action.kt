package com.ixtavan.tata.message.vision.model

import com.google.gson.annotations.SerializedName

/**
 * Gson-mapped action entry. Every parameter has a default, so fields missing from the JSON keep
 * those defaults. actionId and actionNumber are typed Any, so they hold whatever Gson produces for
 * those JSON values.
 */
data class Action(
    @SerializedName("actionIcon") val actionIcon: String = "",
    @SerializedName("actionId") val actionId: Any = Any(),
    @SerializedName("actionName") val actionName: String = "",
    @SerializedName("actionNumber") val actionNumber: Any = Any(),
    @SerializedName("actionPlatform") val actionPlatform: Int = 0,
    @SerializedName("actionResult") val actionResult: Int = 0,
    @SerializedName("actionStatus") val actionStatus: Int = 0,
    @SerializedName("actionText") val actionText: String = "",
    @SerializedName("actionUrl") val actionUrl: String = ""
)
