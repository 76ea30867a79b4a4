/*
 * Posts a ScrollRecentToFirstUnreadEvent on the default EventBus for subscribers to handle, then
 * returns an empty string as the result.
 */
package com.ixratro.aigcstar.tata.room.voice

import android.app.Activity
import com.ixtavan.tata.common.event.ScrollRecentToFirstUnreadEvent
import org.greenrobot.eventbus.EventBus

object ScrollRecentToFirstUnreadHandler : (Map<String, Any?>, Activity?) -> Any? {
	override fun invoke(map: Map<String, Any?>, activity: Activity?): Any? {
		EventBus.getDefault().post(
			ScrollRecentToFirstUnreadEvent()
		)
		return ""
	}
}
