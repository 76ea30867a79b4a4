/*
 * Switches to the IM tab through RnHelper and, for non-teacher users, requests updateAiSessions
 * from React Native with an empty map.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.message.utils.RnHelper
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.SPUtils

object ImSwitchToTabHandler : (Map<String, Any?>, Promise) -> Unit {
	override fun invoke(map: Map<String, Any?>, promise: Promise) {
		RnHelper.imSwitchToTab()
		// Only non-teachers trigger the request, and its reply is handled by
		// UpdateAiSessionsPromiseCallback.
		if (!SPUtils.isTeacher()) {
			TaTaRNUtils.sendRNRes(
				"updateAiSessions",
				emptyMap(),
				callback = UpdateAiSessionsPromiseCallback
			)
		}
	}
}
