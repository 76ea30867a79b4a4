/*
 * Request body that changes one emoji on one message in a team. It sends the team id, both message
 * ids, the emoji id and an integer type.
 */
package com.netease.nim.uikit.business.session.quickcomment.data

import com.google.gson.annotations.SerializedName

data class UpdateAllMemberQuickCommentsRequest(
        @SerializedName("teamImId")
        val teamImId: String = "",
        @SerializedName("messageServerId")
        val messageServerId: String = "",
        @SerializedName("messageClientId")
        val messageClientId: String = "",
        @SerializedName("emojiId")
        val emojiId: String = "",
        @SerializedName("type")
        val type: Int = 0
) {
    /**
     * All five fields take part in equality, unlike AllMemberEmoji, which compares only emojiId.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true;
        if (other !is UpdateAllMemberQuickCommentsRequest) return false;

        if (teamImId != other.teamImId) return false;
        if (messageServerId != other.messageServerId) return false;
        if (messageClientId != other.messageClientId) return false;
        if (emojiId != other.emojiId) return false;
        if (type != other.type) return false;

        return true;
    }

    override fun hashCode(): Int {
        // Hash chains the five fields in declaration order, each step computing result = 31 *
        // result + the next field's hash, so it stays consistent with equals.
        var result = teamImId.hashCode();
        result = 31 * result + messageServerId.hashCode();
        result = 31 * result + messageClientId.hashCode();
        result = 31 * result + emojiId.hashCode();
        // An Int's hashCode is its own value, so type 0 adds nothing after the last multiply.
        result = 31 * result + type.hashCode();
        return result;
    }
}
