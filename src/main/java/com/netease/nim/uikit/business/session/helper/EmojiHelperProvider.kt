/*
 * Implements IEmojiHelperProvider and registers it with ARouter at "/message/emoji_helper" so
 * other modules can reach this module's emoji data. Every method delegates to EmojiManager or
 * MoonUtil. init does nothing, so no setup call is needed before the other methods.
 */
package com.netease.nim.uikit.business.session.helper

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.view.View

import com.ixtavan.tata.common.emoji.EmoticonEmoji
import com.ixtavan.tata.common.provider.IEmojiHelperProvider
import com.netease.nim.uikit.business.session.emoji.EmojiManager
import com.netease.nim.uikit.business.session.emoji.MoonUtil

@Route(path = "/message/emoji_helper")
class EmojiHelperProvider : IEmojiHelperProvider {
    override fun containsEmoji(emojiStr: String): Boolean {
        return EmojiManager.getAllEmojiList().contains(emojiStr)
    }

    override fun identifyFaceExpression(context: Context, textView: View, value: CharSequence, align: Int) {
        MoonUtil.identifyFaceExpression(context, textView, value, align)
    }

    override fun init(context: Context) {
        // do nothing
    }

    /**
     * For each index from 0 to the default entry count minus 1, looks up the drawable and the text
     * at the same position, so the returned list keeps the order of the default entries.
     */
    override fun getEmojiData(context: Context): ArrayList<EmoticonEmoji> {
        val emoticonEmojiList = ArrayList<EmoticonEmoji>()

        val entries = EmojiManager.getDefaultEntries()
        for (i in 0 until entries.size) {
            val displayDrawable = EmojiManager.getDisplayDrawable(context, i)
            val displayText = EmojiManager.getDisplayText(i)
            emoticonEmojiList.add(EmoticonEmoji(displayDrawable, displayText))
        }

        return emoticonEmojiList
    }
}
