/*
 * Service interface for loading emoji data, rendering emoji into a view's text and detecting emoji
 * in strings.
 */
package com.ixtavan.tata.common.provider

import android.content.Context
import android.view.View
import com.alibaba.android.arouter.facade.template.IProvider
import com.ixtavan.tata.common.emoji.EmoticonEmoji

interface IEmojiHelperProvider : IProvider {
    /**
     * Returns a nullable list, so callers must handle null.
     */
    fun getEmojiData(context: Context): ArrayList<EmoticonEmoji>?
    fun identifyFaceExpression(context: Context, textView: View, value: CharSequence, align: Int)
    fun containsEmoji(emojiStr: String): Boolean
}
