/*
 * Gson data holder pairing a yxUserId with a mutable list of msgIds.
 */
package com.ixtavan.tata.message.utils

import com.google.gson.annotations.SerializedName

data class DeleteImMessageInfo(
        @SerializedName("yxUserId")
        val yxUserId: String,
        @SerializedName("msgIds")
        val msgIds: MutableList<String>
)
