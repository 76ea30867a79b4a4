/*
 * Suspends while AudioManager stops recording, then passes a successful Result value to success or
 * rejects the promise with the failure's exception.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.success
import com.netease.nim.uikit.business.session.module.input.AudioManager

suspend fun stopRecording(promise: Promise) {
	AudioManager.stopRecording().run {
		onSuccess {
			success(promise, it)
		}
		exceptionOrNull()?.let {
			promise.reject(it)
		}
	}
}
