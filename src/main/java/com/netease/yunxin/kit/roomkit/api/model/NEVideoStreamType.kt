package com.netease.yunxin.kit.roomkit.api.model

/**
 * 增强会议视频流大小流类型枚举
 */
enum class NEVideoStreamType {

    /**
     * 高分辨率流
     */
    HIGH,

    /**
     * 低分辨率流
     */
    LOW
}
