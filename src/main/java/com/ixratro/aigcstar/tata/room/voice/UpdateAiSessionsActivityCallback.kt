/*
 * Handles the updateAiSessions reply: logs any error, otherwise logs the content entry, parses it
 * with parseAiMsg and posts the result as a sticky AiListEvent.
 */
package com.ixratro.aigcstar.tata.room.voice

import android.util.Log
import com.ixtavan.tata.common.event.AiListEvent
import com.ixtavan.tata.message.utils.parseAiMsg
import com.ixratro.aigcstar.tata.utils.cast
import com.ixratro.aigcstar.tata.utils.toJsonString
import org.greenrobot.eventbus.EventBus

object UpdateAiSessionsActivityCallback : (Any?, Map<String, Any?>) -> Unit {
	override fun invoke(error: Any?, params: Map<String, Any?>) {
		if (error != null) {
			Log.e("updateAiSessions", "error==${error.toJsonString()}")
		} else {
			try {
				val content = params["content"]
				Log.e("updateAiSessions", "content==${content?.toJsonString()}")
				// Sticky posting keeps the latest list on the bus, so subscribers that register
				// later still receive it.
				EventBus.getDefault()
					.postSticky(
						AiListEvent(parseAiMsg(content.cast())),
					)
			} catch (e: Exception) {
			}
		}
	}
}
