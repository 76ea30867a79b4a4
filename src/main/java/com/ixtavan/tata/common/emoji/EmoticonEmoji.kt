/*
 * Holds one emoticon for the picker: an optional drawable and its display text, which defaults to
 * an empty string.
 */
package com.ixtavan.tata.common.emoji

import android.graphics.drawable.Drawable
import com.google.gson.annotations.SerializedName

class EmoticonEmoji(
    /**
     * 表情的Drawable
     */
    @SerializedName("drawable")
    val drawable: Drawable? = null,

    /**
     * 展示的文字
     */
    @SerializedName("displayText")
    val displayText: String = ""
)
