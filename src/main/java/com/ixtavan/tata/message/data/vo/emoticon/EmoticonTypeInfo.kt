/*
 * Groups the emoticon category list with the emojiVersion sent alongside it; both default to empty
 * or zero.
 */
package com.ixtavan.tata.message.data.vo.emoticon

import com.google.gson.annotations.SerializedName

data class EmoticonTypeInfo(
    @SerializedName("emojiVersion")
    val emojiVersion:Int=0,
    @SerializedName("emoticonTypeList")
    val emoticonTypeList:ArrayList<EmoticonType> = ArrayList()
)
