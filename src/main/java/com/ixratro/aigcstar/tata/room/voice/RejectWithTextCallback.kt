/*
 * Callback that takes a message string and rejects the held promise with it under the CODE_UNKNOWN
 * code via reject.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.CODE_UNKNOWN
import com.ixratro.aigcstar.tata.rnmodule.action.reject

class RejectWithTextCallback(val promise: Promise) : (String) -> Unit {
	override fun invoke(it: String) {
		reject(promise, CODE_UNKNOWN, it)
	}
}
