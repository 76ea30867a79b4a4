/*
 * Carries the four red-dot counts that the backend returns.
 */
package com.ixtavan.tata.common.reddots

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a no-argument constructor exists. When Gson parses the
 * response, a field missing from the JSON stays 0.
 */
data class RedDotsData(
    /**
     * 新增花朵个数
     */
    @SerializedName("flowerIncreaseCount")
    val flowerIncreaseCount: Int = 0,
    /**
     * 新增朋友圈消息数
     */
    @SerializedName("friendCircleMessageCount")
    val friendCircleMessageCount: Int = 0,
    /**
     * todo待办数
     */
    @SerializedName("todoUFCount")
    val todoUFCount: Int = 0,
    /**
     * 新增申请个数
     */
    @SerializedName("applyCount")
    val applyCount: Int = 0
)
