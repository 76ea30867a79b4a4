package com.ixtavan.tata.message.vision.model

/**
 * Carries a single Long timestamp alongside its type.
 */
class ClearChatHistoryEvent(val timestamp: Long)
