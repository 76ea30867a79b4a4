package com.ixtavan.tata.common.event

/**
 * Asks the open P2P session to send a text warning built from the two texts.
 */
class TextWarnEvent(val me: String?, val that: String?)
