/*
 * Adapts a chat-message send result to an optional Unit callback, logging failures with their
 * code.
 */
package com.netease.yunxin.kit.voiceroomkit.impl

import com.netease.yunxin.kit.roomkit.api.NECallback2
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback
import com.netease.yunxin.kit.voiceroomkit.impl.utils.VoiceRoomLog

internal class SendTextMessageCallback(private val callback: NEVoiceRoomCallback<Unit>?) :
  NECallback2<NERoomChatMessage>() {
  override fun onSuccess(data: NERoomChatMessage?) {
    // The sent message is discarded, and this callback's caller always receives null as the
    // success data.
    callback?.onSuccess(null)
  }

  override fun onError(code: Int, message: String?) {
    VoiceRoomLog.e("NEVoiceRoomKit", "sendTextMessage onError code:$code")
    callback?.onFailure(code, message)
  }
}
