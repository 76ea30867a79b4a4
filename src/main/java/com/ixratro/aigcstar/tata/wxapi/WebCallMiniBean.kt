/*
 * Names a WeChat mini program to launch, with JSON keys fixed by SerializedName; every field
 * defaults to an empty string.
 */
package com.ixratro.aigcstar.tata.wxapi

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class WebCallMiniBean(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("env")
    val env: String = "",
    @SerializedName("path")
    val path: String = ""
) : Serializable
