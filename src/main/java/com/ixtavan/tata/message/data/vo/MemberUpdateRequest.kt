/*
 * Gson request body with three required strings, teamImId, imCode and nickname, sent under the
 * same keys.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class MemberUpdateRequest(
    @SerializedName("teamImId") val teamImId: String,
    @SerializedName("imCode") val imCode: String,
    @SerializedName("nickname") val nickname: String,
)
