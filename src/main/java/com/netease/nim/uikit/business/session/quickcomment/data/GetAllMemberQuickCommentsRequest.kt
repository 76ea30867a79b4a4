/*
 * Request body naming a team and the messages whose emoji tallies are wanted, with JSON keys taken
 * from the SerializedName values.
 */
package com.netease.nim.uikit.business.session.quickcomment.data

import com.google.gson.annotations.SerializedName

data class GetAllMemberQuickCommentsRequest(
        @SerializedName("teamImId")
        val teamImId: String = "",
        @SerializedName("messageIdList")
        val messageIdList: List<MessageId> = arrayListOf()
) {
    /**
     * Compares teamImId first, then the list. List equality depends on order and uses
     * MessageId.equals, so the same ids in another order are unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true;
        if (other !is GetAllMemberQuickCommentsRequest) return false;

        if (teamImId != other.teamImId) return false;
        if (messageIdList != other.messageIdList) return false;

        return true;
    }

    override fun hashCode(): Int {
        // Hash folds in teamImId and then the list using multiplier 31, which keeps it consistent
        // with equals.
        var result = teamImId.hashCode();
        result = 31 * result + messageIdList.hashCode();
        return result;
    }
}
