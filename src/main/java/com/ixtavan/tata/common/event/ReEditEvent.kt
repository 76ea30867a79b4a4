/*
 * Wraps one ReEditMsgData, the pair of message type and content.
 */
package com.ixtavan.tata.common.event

class ReEditEvent(val data: ReEditMsgData)
