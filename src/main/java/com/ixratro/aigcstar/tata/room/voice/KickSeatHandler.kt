/*
 * Asks the shared NEVoiceRoomKit to kick the seat of the account given in params, wrapping the
 * promise in SimpleNEVoiceRoomCallback for the outcome.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.cast
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

object KickSeatHandler : (Map<String, Any?>, Promise) -> Unit {
	override fun invoke(
		params: Map<String, Any?>,
		promise: Promise
	) {
		NEVoiceRoomKit.instance.kickSeat(params["account"].cast<String>(), SimpleNEVoiceRoomCallback(promise))
	}
}
