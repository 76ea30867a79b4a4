/*
 * Gson request body for an authorization-code query. It carries a business code, the code itself,
 * a timestamp, a signature and the name of the signing method.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

class QueryAuthCodeRequest(
    @JvmField
    @SerializedName("bizCode")
    val bizCode: String,
    @JvmField
    @SerializedName("authorizationCode")
    val authorizationCode: String,
    @JvmField
    @SerializedName("timestamp")
    val timestamp: Long,
    @JvmField
    @SerializedName("sign")
    val sign: String,
    @JvmField
    @SerializedName("signType")
    val signType: String
)
