/*
 * Pairs an optional Drawable with its display text; as a plain class rather than a data class, its
 * equals compares identity, not contents.
 */
package com.ixtavan.tata.message.data.vo.emoticon

import android.graphics.drawable.Drawable
import com.google.gson.annotations.SerializedName

class EmoticonEmoji (

    @SerializedName("drawable")
    val drawable: Drawable? = null,
    @SerializedName("displayText")
    val displayText: String = ""
)
