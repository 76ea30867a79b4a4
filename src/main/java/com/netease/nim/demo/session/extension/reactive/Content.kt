/*
 * Text and button of a card, shared by CardStatus and NotifyResponse; every field defaults to an
 * empty string.
 */
package com.netease.nim.demo.session.extension.reactive

import com.google.gson.annotations.SerializedName

data class Content(
    @SerializedName("buttonLink") val buttonLink:String = "",
    @SerializedName("buttonText") val buttonText:String = "",
    @SerializedName("text") val text:String = ""
)
