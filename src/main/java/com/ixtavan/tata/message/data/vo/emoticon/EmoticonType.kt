/*
 * Describes one emoticon category from JSON by name, numeric type and image URL; drawable is an
 * Int that defaults to zero.
 */
package com.ixtavan.tata.message.data.vo.emoticon

import com.google.gson.annotations.SerializedName

data class EmoticonType(
    @SerializedName("emotionName")
    val emotionName:String="",
    @SerializedName("emotionType")
    val emotionType:Int=0,
    @SerializedName("imageUrl")
    val imageUrl:String="",
    @SerializedName("drawable")
    val drawable:Int = 0,
)
