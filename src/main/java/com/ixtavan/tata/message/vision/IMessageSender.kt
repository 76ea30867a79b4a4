/*
 * Contract for sending a text message with a numeric source and an optional payload.
 */
package com.ixtavan.tata.message.vision

interface IMessageSender {
    fun sendMessage(text: String, source: Int, payload: String? = null)
}
