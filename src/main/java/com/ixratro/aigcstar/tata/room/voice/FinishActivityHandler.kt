/*
 * Finishes the activity if it is non-null and always returns an empty string as its result.
 */
package com.ixratro.aigcstar.tata.room.voice

import android.app.Activity

object FinishActivityHandler : (Map<String, Any?>, Activity?) -> Any? {
	override fun invoke(map: Map<String, Any?>, activity: Activity?): Any? {
		activity?.finish()
		return ""
	}
}
