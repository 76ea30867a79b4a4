/*
 * Marks the splash page as loaded, first through RnHelper and then in the shared RoomAppConfig
 * flag, and afterwards calls invokeCallback.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.ixtavan.tata.message.utils.RnHelper
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.invokeCallback

object DidLoadSplashPageHandler : (Map<String, Any?>, Promise) -> Unit {
	override fun invoke(map: Map<String, Any?>, promise: Promise) {
		RnHelper.didLoadSplashPage()
		RoomAppConfig.didLoadSplashPage = true
		invokeCallback()
	}
}
