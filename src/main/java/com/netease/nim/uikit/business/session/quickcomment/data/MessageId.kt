/*
 * Pairs a message's server-side and client-side ids. GetAllMemberQuickCommentsRequest sends a list
 * of these.
 */
package com.netease.nim.uikit.business.session.quickcomment.data

import com.google.gson.annotations.SerializedName

data class MessageId(
        @SerializedName("messageServerId")
        val messageServerId: String = "",
        @SerializedName("messageClientId")
        val messageClientId: String = ""
) {
    /**
     * Both ids must match, and an empty default id equals only another empty id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true;
        if (other !is MessageId) return false;

        if (messageServerId != other.messageServerId) return false;
        if (messageClientId != other.messageClientId) return false;

        return true;
    }

    override fun hashCode(): Int {
        // Hash is 31 times the server id's hash plus the client id's hash, so swapping the two ids
        // normally changes it.
        var result = messageServerId.hashCode();
        result = 31 * result + messageClientId.hashCode();
        return result;
    }
}
