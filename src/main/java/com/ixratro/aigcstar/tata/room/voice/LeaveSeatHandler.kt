/*
 * Calls leaveSeat on the shared NEVoiceRoomKit, with the promise wrapped in
 * SimpleNEVoiceRoomCallback for the result.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

object LeaveSeatHandler : (Promise) -> Unit {
	override fun invoke(promise: Promise) {
		NEVoiceRoomKit.instance.leaveSeat(SimpleNEVoiceRoomCallback(promise))
	}
}
