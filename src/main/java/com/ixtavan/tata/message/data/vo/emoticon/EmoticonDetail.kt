/*
 * Gson-mapped holder for per-platform zip download URLs and an emoji version; fields missing from
 * the JSON keep their empty or zero defaults.
 */
package com.ixtavan.tata.message.data.vo.emoticon

import com.google.gson.annotations.SerializedName

data class EmoticonDetail(

    @SerializedName("androidZipUrl")
    val androidZipUrl:String="",
    @SerializedName("emojiVersion")
    val emojiVersion:Int=0,
    @SerializedName("iosZipUrl")
    val iosZipUrl:String=""
)
