/*
 * Switches to the IM tab through RnHelper and, for non-teacher users, requests updateAiSessions
 * from React Native with an empty map.
 */
package com.ixratro.aigcstar.tata.room.voice

import android.app.Activity
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.message.utils.RnHelper
import com.ixratro.aigcstar.tata.utils.SPUtils

object ImSwitchToTabActivityHandler : (Map<String, Any?>, Activity?) -> Unit {
	override fun invoke(map: Map<String, Any?>, activity: Activity?) {
		RnHelper.imSwitchToTab()
		// Teachers skip the refresh; for everyone else the reply goes to
		// UpdateAiSessionsActivityCallback.
		if (!SPUtils.isTeacher()) {
			TaTaRNUtils.sendRNRes(
				"updateAiSessions",
				emptyMap(),
				callback = UpdateAiSessionsActivityCallback
			)
		}
	}
}
