package com.ixtavan.tata.common.event

/**
 * remainPayCount defaults to 0, so callers may pass only token and canSendCount.
 */
class MessageSendEvent(val token: String, canSendCount: Int, remainPayCount: Int = 0)
