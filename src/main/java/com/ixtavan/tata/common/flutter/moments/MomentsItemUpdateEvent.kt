package com.ixtavan.tata.common.flutter.moments

/**
 * Moments Item 刷新事件
 */
data class MomentsItemUpdateEvent(
        val momentNumber: Long = 0L//动态id
)
