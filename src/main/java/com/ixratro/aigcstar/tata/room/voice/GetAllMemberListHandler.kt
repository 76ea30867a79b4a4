/*
 * Returns the list of all members that the shared NEVoiceRoomKit instance reports, passing it back
 * as-is.
 */
package com.ixratro.aigcstar.tata.room.voice

import android.app.Activity
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

object GetAllMemberListHandler : (Map<String, Any?>, Activity?) -> Any? {
	override fun invoke(map: Map<String, Any?>, activity: Activity?): Any? {
		return NEVoiceRoomKit.instance.getAllMemberList()
	}
}
