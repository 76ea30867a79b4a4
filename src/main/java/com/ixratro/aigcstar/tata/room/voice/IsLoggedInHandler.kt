/*
 * Returns whether the shared NEVoiceRoomKit instance reports a logged-in state, straight from its
 * isLoggedIn call.
 */
package com.ixratro.aigcstar.tata.room.voice

import android.app.Activity
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

object IsLoggedInHandler : (Map<String, Any?>, Activity?) -> Any? {
	override fun invoke(map: Map<String, Any?>, activity: Activity?): Any? {
		return NEVoiceRoomKit.instance.isLoggedIn()
	}
}
