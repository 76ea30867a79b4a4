/*
 * Ties one message, by its server and client ids, to its list of AllMemberEmoji tallies.
 */
package com.netease.nim.uikit.business.session.quickcomment.data

import com.google.gson.annotations.SerializedName

data class StatisticsInfo(
        @SerializedName("messageServerId")
        val messageServerId: String = "",
        @SerializedName("messageClientId")
        val messageClientId: String = "",
        @SerializedName("emojiList")
        val emojiList: List<AllMemberEmoji> = arrayListOf()
) {
    /**
     * Needs both ids to match and the emoji lists to be equal in order. Because AllMemberEmoji
     * compares only emojiId, lists with the same emojis but different counts still count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true;
        if (other !is StatisticsInfo) return false;

        if (messageServerId != other.messageServerId) return false;
        if (messageClientId != other.messageClientId) return false;
        if (emojiList != other.emojiList) return false;

        return true;
    }

    override fun hashCode(): Int {
        // AllMemberEmoji hashes only emojiId, so a change in count leaves this hash unchanged,
        // which matches equals.
        var result = messageServerId.hashCode();
        result = 31 * result + messageClientId.hashCode();
        result = 31 * result + emojiList.hashCode();
        return result;
    }
}
