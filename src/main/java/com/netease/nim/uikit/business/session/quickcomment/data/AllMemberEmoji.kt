/*
 * Holds one emoji's tally on a message as parsed by Gson. hasReply is true only when isReply is
 * exactly 1.
 */
package com.netease.nim.uikit.business.session.quickcomment.data

import com.google.gson.annotations.SerializedName

data class AllMemberEmoji(
        @SerializedName("emojiId")
        var emojiId: String = "",
        @SerializedName("count")
        var count: Int = 0,
        @SerializedName("isReply")
        var isReply: Int = 0 // 自己有没有选过这个表情
) {
    fun hasReply(): Boolean {
        return isReply == 1;
    }

    /**
     * Equality and the hash use emojiId alone, so entries that differ only in count or isReply
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true;
        if (other !is AllMemberEmoji) return false;
        return emojiId == other.emojiId;
    }

    override fun hashCode(): Int {
        return emojiId.hashCode();
    }
}
