package com.netease.yunxin.kit.roomkit.api

/**
 * 角色属性设置类
 * @param video 视频属性
 * @param audio 音频属性
 */
data class NERoleParams constructor(
    val video: NERoleVideoParams?,
    val audio: NERoleAudioParams?,
    val channelProfile: String?,
    val screen: NERoleScreenParams?
)
