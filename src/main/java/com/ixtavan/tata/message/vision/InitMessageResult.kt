/*
 * Wraps the load status of an initial message load.
 */
package com.ixtavan.tata.message.vision

class InitMessageResult(val status: MessageLoadStatus) {

}
