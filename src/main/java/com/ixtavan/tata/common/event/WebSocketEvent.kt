package com.ixtavan.tata.common.event

/**
 * The web socket state: false once it opened, true when it was reset (closed).
 */
class WebSocketEvent(val isClosed: Boolean)
