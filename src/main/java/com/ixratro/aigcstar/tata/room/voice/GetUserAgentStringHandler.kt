/*
 * Returns the user agent string currently held in the shared RoomAppConfig.
 */
package com.ixratro.aigcstar.tata.room.voice

import android.app.Activity

object GetUserAgentStringHandler : (Map<String, Any?>, Activity?) -> Any? {
	override fun invoke(map: Map<String, Any?>, activity: Activity?): Any? {
		return RoomAppConfig.userAgentString
	}
}
