/*
 * Stores the preview room context on the kit when preview setup succeeds and attaches a listener
 * that relays preview events to the kit's listeners; failures are only logged.
 */
package com.netease.yunxin.kit.voiceroomkit.impl

import com.netease.yunxin.kit.roomkit.api.NECallback2
import com.netease.yunxin.kit.roomkit.api.NEPreviewRoomContext
import com.netease.yunxin.kit.voiceroomkit.impl.utils.VoiceRoomLog

internal class InitializePreviewRoomCallback(private val impl: VoiceRoomKitImpl) :
  NECallback2<NEPreviewRoomContext>() {
  override fun onSuccess(data: NEPreviewRoomContext?) {
    super.onSuccess(data)
    // The context is assigned before the listener is added, so a null result sets
    // previewRoomContext to null and the safe call skips registering a listener.
    impl.previewRoomContext = data
    impl.previewRoomContext?.addPreviewRoomListener(InitializePreviewRoomListener(impl))
  }

  override fun onError(code: Int, message: String?) {
    super.onError(code, message)
    VoiceRoomLog.e("NEVoiceRoomKit", "previewRoom error,code:$code,message:$message")
  }
}
