package com.netease.yunxin.kit.voiceroomkit.impl

import com.netease.yunxin.kit.roomkit.api.NECallback2
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback

/**
 * Adapts the room layer's result for rejecting a seat invitation to the voice-room callback,
 * passing success data through and mapping onError to onFailure.
 */
internal class RejectSeatInvitationCallback(private val callback: NEVoiceRoomCallback<Unit>) :
  NECallback2<Unit>() {
  override fun onSuccess(data: Unit?) {
    callback.onSuccess(data)
  }

  override fun onError(code: Int, message: String?) {
    callback.onFailure(code, message)
  }
}
