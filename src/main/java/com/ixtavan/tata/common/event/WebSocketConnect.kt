package com.ixtavan.tata.common.event

/**
 * Carries no data: the web socket is connected and logged in.
 */
class WebSocketConnect
