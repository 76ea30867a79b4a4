/*
 * Mutable holder for four red-dot counters and a flag. Every property has a default, including
 * type set to GetRedDots, so callers set only the values they need.
 */
package com.ixtavan.tata.common.event

class RedDotsEvent(
    var type:RedDotsShowType = RedDotsShowType.GetRedDots,
    var flowersIncreaseCounts: Int = 0, // 鲜花点赞增加
    var todoUnFinishCounts: Int = 0, //  待办事项未处理
    var momentsCounts: Int = 0, //  朋友圈数字总计 [评论点赞]
    var newContactApplyCounts: Int = 0, // 新的联系人 环信聊天消息
    var showMoreRedDot: Boolean = false, // 更多红点是否展示
) {
    /**
     * Hand-written toString lists all six properties because this is not a data class.
     */
    override fun toString(): String {
        return "RedDotsEvent(type=$type, flowersIncreaseCounts=$flowersIncreaseCounts, todoUnFinishCounts=$todoUnFinishCounts, momentsCounts=$momentsCounts, newContactApplyCounts=$newContactApplyCounts, showMoreRedDot=$showMoreRedDot)"
    }
}
