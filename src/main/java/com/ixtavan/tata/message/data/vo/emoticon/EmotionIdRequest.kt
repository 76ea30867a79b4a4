/*
 * Request body carrying a single emotionTypeId under that JSON key, zero by default.
 */
package com.ixtavan.tata.message.data.vo.emoticon

import com.google.gson.annotations.SerializedName

class EmotionIdRequest (
    @JvmField
    @SerializedName("emotionTypeId")
    val emotionTypeId:Int=0
)
