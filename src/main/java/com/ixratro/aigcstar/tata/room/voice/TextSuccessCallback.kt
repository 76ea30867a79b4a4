/*
 * Callback that resolves the held promise through success, wrapping the received string in a map
 * under the text key.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.success
import kotlin.collections.mapOf

class TextSuccessCallback(private val promise: Promise) : (String) -> Unit {
	override fun invoke(it: String) {
		success(promise, mapOf("text" to it))
	}
}
