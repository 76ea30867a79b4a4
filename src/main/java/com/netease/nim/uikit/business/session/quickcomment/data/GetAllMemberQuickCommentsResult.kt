/*
 * Payload that carries the per-message emoji statistics returned for a get request.
 */
package com.netease.nim.uikit.business.session.quickcomment.data

import com.google.gson.annotations.SerializedName

data class GetAllMemberQuickCommentsResult(
        @SerializedName("statisticsInfo")
        val statisticsInfo: List<StatisticsInfo> = arrayListOf()
) {
    /**
     * Two results are equal only when their StatisticsInfo lists match element by element, in the
     * same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true;
        if (other !is GetAllMemberQuickCommentsResult) return false;

        if (statisticsInfo != other.statisticsInfo) return false;

        return true;
    }

    /**
     * Reuses the list's hash, which is consistent with equals.
     */
    override fun hashCode(): Int {
        return statisticsInfo.hashCode();
    }
}
