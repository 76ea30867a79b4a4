/*
 * Forwards the outcome of removing a member from the room to a required callback.
 */
package com.netease.yunxin.kit.voiceroomkit.impl

import com.netease.yunxin.kit.roomkit.api.NECallback2
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback
import com.netease.yunxin.kit.voiceroomkit.impl.utils.VoiceRoomLog

internal class KickMemberOutCallback(private val callback: NEVoiceRoomCallback<Unit>) :
  NECallback2<Unit>() {
  override fun onSuccess(data: Unit?) {
    callback.onSuccess(data)
  }

  override fun onError(code: Int, message: String?) {
    // Only failures are logged, with the code but not the message; on success, data passes
    // straight through.
    VoiceRoomLog.e("NEVoiceRoomKit", "muteMyAudio onError code:$code")
    callback.onFailure(code, message)
  }
}
