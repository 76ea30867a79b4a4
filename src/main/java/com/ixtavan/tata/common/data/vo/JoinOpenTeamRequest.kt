/*
 * Holds one required teamImId, which has no default and so must be given when the object is built.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class JoinOpenTeamRequest(
    @SerializedName("teamImId")
    val teamImId: String
)
