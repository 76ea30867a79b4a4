package com.ixtavan.tata.common.event

/**
 * The chat history of one session was cleared (posted sticky).
 */
class SessionHistoryClearedEvent(val sessionId: String)
