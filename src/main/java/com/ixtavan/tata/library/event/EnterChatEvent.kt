package com.ixtavan.tata.library.event

/**
 * Desc: 跳转到 chat 页面的通知
 */
class EnterChatEvent
