/*
 * Rejects the seat request from the account given in params through the shared NEVoiceRoomKit,
 * wrapping the promise in SimpleNEVoiceRoomCallback for the result.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

object RejectSeatRequestHandler : (Map<String, Any?>, Promise) -> Unit {
	override fun invoke(params: Map<String, Any?>, promise: Promise) {
		NEVoiceRoomKit.instance.rejectSeatRequest(
			params["account"].cast<String>(),
			SimpleNEVoiceRoomCallback(promise)
		)
	}
}
