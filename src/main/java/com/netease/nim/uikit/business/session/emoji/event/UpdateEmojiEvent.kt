package com.netease.nim.uikit.business.session.emoji.event

/**
 * 表情面板里点了一个表情：把它的文字（如 [微笑]）插进输入框。
 */
class UpdateEmojiEvent(val displayText: String)
