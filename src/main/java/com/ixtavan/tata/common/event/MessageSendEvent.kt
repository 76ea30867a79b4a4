/*
 * Carries a token and two counts, with remainPayCount defaulting to zero when omitted.
 */
package com.ixtavan.tata.common.event

class MessageSendEvent(val token: String, val canSendCount: Int, val remainPayCount: Int = 0)
