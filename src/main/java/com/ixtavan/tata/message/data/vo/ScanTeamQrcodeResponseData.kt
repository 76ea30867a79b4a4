/*
 * Team details returned for a scanned team QR code, parsed by Gson into nullable String
 * properties.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Serializable, so instances can go through Java serialization; every property defaults to null
 * when its key is absent.
 */
class ScanTeamQrcodeResponseData : Serializable {
    @SerializedName("avatar")
    var avatar: String? = null

    @SerializedName("inside")
    var inside: String? = null

    @SerializedName("leaderName")
    var leaderName: String? = null

    @SerializedName("teamImId")
    var teamImId: String? = null

    @SerializedName("teamName")
    var teamName: String? = null

    /**
     * This is a String, not a number, so parse it before doing any arithmetic.
     */
    @SerializedName("validMemberNumber")
    var validMemberNumber: String? = null
}
