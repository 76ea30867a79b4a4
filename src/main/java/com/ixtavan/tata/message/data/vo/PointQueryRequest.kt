/*
 * Gson request body holding only the team ID.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class PointQueryRequest(
    @JvmField
    @SerializedName("teamImId")
    val teamImId: String
)
