/*
 * Carries the upload credentials and target fields from a token response as Strings, including
 * expire.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Implements java.io.Serializable, so an instance can be written with Java serialization, for
 * example into a Bundle; all defaults are empty strings.
 */
data class OssToken(
    @SerializedName("accessId")
    val accessId: String = "",
    @SerializedName("policy")
    val policy: String = "",
    @SerializedName("signature")
    val signature: String = "",
    @SerializedName("dir")
    val dir: String = "",
    @SerializedName("host")
    val host: String = "",
    @SerializedName("expire")
    val expire: String = "",
    @SerializedName("callback")
    val callback: String = ""
) : Serializable {
}
