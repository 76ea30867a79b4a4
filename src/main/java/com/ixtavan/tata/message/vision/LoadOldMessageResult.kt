/*
 * Pairs a message load status with a count of loaded messages.
 */
package com.ixtavan.tata.message.vision

class LoadOldMessageResult(val status: MessageLoadStatus, val size: Int) {

}
