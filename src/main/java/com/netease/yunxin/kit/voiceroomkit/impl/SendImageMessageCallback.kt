package com.netease.yunxin.kit.voiceroomkit.impl

import com.netease.yunxin.kit.roomkit.api.NECallback2
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback

/**
 * Passes the sent image message, which may be null, to an optional callback on success and maps
 * onError to onFailure; a null callback drops both outcomes.
 */
internal class SendImageMessageCallback(private val callback: NEVoiceRoomCallback<NERoomChatMessage>?) :
  NECallback2<NERoomChatMessage>() {
  override fun onSuccess(data: NERoomChatMessage?) {
    callback?.onSuccess(data)
  }

  override fun onError(code: Int, message: String?) {
    callback?.onFailure(code, message)
  }
}
