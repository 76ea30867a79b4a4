/*
 * Data class of three counters, so equals, hashCode and copy work by value.
 */
package com.ixtavan.tata.common.event

data class NewMessageCount(
    val likesAndFavorites: Int, // 点赞和收藏
    val newFollows: Int, // 新增关注
    val comments: Int, // 评论
)
