package com.ixtavan.tata.message.vision.model

/**
 * 让 AI 助手页面的 WebView 播放一个动作
 */
class PlayActionEvent(val action: String)
