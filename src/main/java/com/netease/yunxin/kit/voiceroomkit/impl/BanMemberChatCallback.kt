/*
 * Forwards a chat-ban result to an optional voice-room callback; when that callback is null, both
 * outcomes are dropped.
 */
package com.netease.yunxin.kit.voiceroomkit.impl

import com.netease.yunxin.kit.roomkit.api.NECallback2
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback

internal class BanMemberChatCallback(private val call: NEVoiceRoomCallback<Unit>?) :
  NECallback2<Unit>() {
  override fun onSuccess(data: Unit?) {
    call?.onSuccess(data)
  }

  override fun onError(code: Int, message: String?) {
    call?.onFailure(code, message)
  }
}
